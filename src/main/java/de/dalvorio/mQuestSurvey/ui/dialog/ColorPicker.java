/*
 * Shows a palette of colours as a dialog of round swatches, four per row, with the current colour
 * ringed. The dialog builds its layout in code in onCreate, and each swatch reports its colour to
 * the listener on a tap; closing the dialog is left to that listener.
 */
package de.dalvorio.mQuestSurvey.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Colour choice from a fixed palette.
 */
public class ColorPicker {

	/**
	 * Dialog that shows the palette as rows of round swatches, the current colour ringed. A tap on
	 * a swatch hands its colour to the listener; the listener dismisses the dialog.
	 */
	public static class ColorCustomDialog extends Dialog {

		/** Receives the colour the user tapped. */
		public interface ColorPickerOnColorSelectedListener {
			void onColorSelected(ColorCustomDialog dialog, int color);
		}

		/**
		 * Row breaks follow from this: ten colours give rows of 4, 4 and 2.
		 */
		private static final int SWATCHES_PER_ROW = 4;
		private static final int SWATCH_SIZE_DP = 48;
		private static final int SWATCH_MARGIN_DP = 8;

		private final int[] colors;
		private final int selectedColor;
		private final ColorPickerOnColorSelectedListener listener;

		public ColorCustomDialog(Context context, int[] colors, int selectedColor,
				ColorPickerOnColorSelectedListener listener) {
			super(context);
			this.colors = colors;
			this.selectedColor = selectedColor;
			this.listener = listener;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Requesting no title must happen before setContentView adds the content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Converts dp to pixels: at density 2.0 a swatch is 96 px and its margin 16 px.
			float density = getContext().getResources().getDisplayMetrics().density;
			int size = (int) (SWATCH_SIZE_DP * density);
			int margin = (int) (SWATCH_MARGIN_DP * density);

			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(LinearLayout.VERTICAL);
			content.setPadding(margin, margin, margin, margin);
			LinearLayout row = null;
			// Index 0 always opens a row, so row is set before its first use; an empty palette
			// leaves only the padded column.
			for (int i = 0; i < colors.length; i++) {
				if (i % SWATCHES_PER_ROW == 0) {
					row = new LinearLayout(getContext());
					row.setOrientation(LinearLayout.HORIZONTAL);
					content.addView(row);
				}
				row.addView(swatch(colors[i], size, margin, density));
			}
			setContentView(content);
		}

		private View swatch(final int color, int size, int margin, float density) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(color);
			// The comparison is exact, alpha included, so a selected colour that is not in the
			// palette rings no swatch.
			if (color == selectedColor) {
				// The ring is 3 dp wide, scaled by the same density as the swatch.
				circle.setStroke((int) (3 * density), Color.DKGRAY);
			}
			View swatch = new View(getContext());
			swatch.setBackground(circle);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			swatch.setLayoutParams(params);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener a tap does nothing and the dialog stays open.
					if (listener != null) {
						listener.onColorSelected(ColorCustomDialog.this, color);
					}
				}
			});
			return swatch;
		}
	}
}
