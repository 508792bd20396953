/*
 * A RecyclerView adapter that lists connection configuration choices in one flat position space.
 * The config entries come first, followed by optional rows to scan a QR code, to edit the
 * configuration, and a footer with a hint. setData gives each optional row the next free position
 * and must run before binding, since getItemCount and onBindViewHolder dereference config. Tapping
 * a row stores its position as the single selection, redraws the list and reports the position
 * plus a type constant to ItemSelectListener. Callers then read the selection back through
 * getSelectedItemType, getSelectedEntryIndex and getSelectedConfig.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ResourceAccess;
import de.dalvorio.mQuestSurvey._mq.tools.Resources;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfig;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigEntry;

import java.util.Locale;

public class ConnectionConfigListAdapter extends RecyclerView.Adapter<ConnectionConfigListAdapter.ViewHolder> {

    /**
     * Null until setData runs. Binding, counting and the selection getters all read it.
     */
    private       ConnectionConfig				config;
    private final Resources						res;
    private final ItemSelectListener			itemSelect;
    
    /**
     * Each holds -1 when its row is absent, otherwise the row's position after the entries.
     */
    private       int                           scanQrCodeOptionIndex = -1;
    private       int                           editConfigOptionIndex = -1;
    private       int                           footerLabelIndex = -1;

    /**
     * A single position shared by entries and option rows, or -1 for none. There is therefore at
     * most one checkmark in the whole list.
     */
    private       int                           selectedEntryIndex = -1;

    private final LayoutInflater			    inflater;

    private final Drawable						qrScanIcon;
    private final Drawable						settingsIcon;
    
    /*
     * Init
     */

    public ConnectionConfigListAdapter(Context ctx, ItemSelectListener itemSelect, Resources res) {
        // Together with getItemId returning the position, each row's id is its position.
        setHasStableIds(true);
        inflater = LayoutInflater.from(ctx);
        this.itemSelect = itemSelect;
        this.res        = res;

        // Prepares ResourceAccess with this context so drawableByName in onBindViewHolder can
        // resolve entry icons by name.
        ResourceAccess.instance().prepare(ctx);

        // Both option icons are tinted once here and reused by every bind of those rows.
        qrScanIcon = UI.Companion.getIt().tintDrawable(ctx, R.drawable.baseline_qr_code_scanner_36);
        settingsIcon = UI.Companion.getIt().tintDrawable(ctx, R.drawable.baseline_settings_36);
    }

    public void setData(ConnectionConfig cfg, int selectedIndex)
    {
        config = cfg;

        int     entriesCount = config.entries != null ? config.entries.length : 0;
        // Example: 3 entries, QR allowed, editing not allowed and a non-empty hint give entries
        // 0–2, QR at 3, edit -1 and footer at 4, so the count is 5.
        int     indexCounter = entriesCount;

        if (config.canScanQrCode)   scanQrCodeOptionIndex = indexCounter++;
        else                        scanQrCodeOptionIndex = -1;

        if (config.canEditConfig)   editConfigOptionIndex = indexCounter++;
        else                        editConfigOptionIndex = -1;

        if (!TextUtils.isEmpty(config.hint))
                                    footerLabelIndex = indexCounter++;
        else                        footerLabelIndex = -1;

        // Stored as given, as a position in the same flat space as the rows.
        selectedEntryIndex = selectedIndex;
    }

	@Override
	public ViewHolder	onCreateViewHolder(ViewGroup parent, int type) {

		View view = inflater.inflate(R.layout.mq_connection_cfg_select_list_item, parent, false);
        return new ViewHolder(view);
    }

	@Override
	public void  	onBindViewHolder(final ViewHolder holder, int position) {
        ConnectionConfigEntry[]     entries = config.entries;
        // Entries occupy the lowest positions, so any position below entries.length is an entry.
        // Only higher positions are compared against the option indices.
        if ((entries != null) && (entries.length > position)) {
            ConnectionConfigEntry   entry = entries[position];

            holder.primaryLabel.setVisibility(View.VISIBLE);

            if (config.entriesDisplayCountryNames) {
                // localize the label using the ISO country name

                Locale locale = new Locale(entry.name, entry.desc);
                // The primary label shows the country named in its own language; the secondary
                // label below uses the device's default locale.
                holder.primaryLabel.setText(locale.getDisplayCountry(locale));

                String  nat = locale.getDisplayCountry(Locale.getDefault());
                String  lang = locale.getDisplayLanguage(Locale.getDefault());

                // Compares the language and country codes ignoring case, so "de"/"DE" collapse to
                // a single country name.
                if (entry.name.equalsIgnoreCase(entry.desc)) {
                    // country == language -> simple combined display: e.g. "Österreich"
                    holder.secondaryLabel.setText(nat);
                } else {
                    // distinct language/country combination: e.g. "Italien (Italienisch)"
                    holder.secondaryLabel.setText(nat + " (" + lang + ")");
                }
            } else {
                // local label (for other configurations)
                holder.primaryLabel.setText(res.i18n(entry.name));

                holder.secondaryLabel.setText(res.i18n(entry.desc));
                // An empty description hides the secondary line for plain entries.
                holder.secondaryLabel.setVisibility(TextUtils.isEmpty(entry.desc) ? View.GONE : View.VISIBLE);
            }

            if (TextUtils.isEmpty(entry.icon)) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                // entry.icon is a drawable resource name, resolved at runtime and tinted on each
                // bind.
                Drawable    entryIcon = ResourceAccess.instance().drawableByName(entry.icon);
                Drawable    coloredIcon = UI.Companion.getIt().tintDrawable(entryIcon);
                holder.imageView.setImageDrawable(coloredIcon);
            }

            holder.checkIconView.setVisibility(selectedEntryIndex == position ? View.VISIBLE : View.GONE);

            // Every clickable row gets a listener bound to its own position and type, so a
            // recycled holder never reports an old position.
            holder.container.setOnClickListener(getItemClickListener(position, ItemSelectListener.OPTION_CONFIG_ENTRY));

        } else if (position == scanQrCodeOptionIndex) {

            holder.primaryLabel.setVisibility(View.VISIBLE);
            holder.primaryLabel.setText(res.i18n("WELCOME_INITIAL_SETTINGS_QR_CONFIG"));

            holder.secondaryLabel.setText(res.i18n("WELCOME_OPTION_QR_CODE_CONFIGURATION_DETAILS"));
            holder.secondaryLabel.setVisibility(View.VISIBLE);

            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(qrScanIcon);

            holder.checkIconView.setVisibility(selectedEntryIndex == position ? View.VISIBLE : View.GONE);
            holder.container.setOnClickListener(getItemClickListener(position, ItemSelectListener.OPTION_SCAN_QR_CODE));

        } else if (position == editConfigOptionIndex) {

            holder.primaryLabel.setVisibility(View.VISIBLE);
            holder.primaryLabel.setText(res.i18n("WELCOME_INITIAL_SETTINGS_MANUAL"));

            holder.secondaryLabel.setText(res.i18n("WELCOME_OPTION_MANUAL_CONFIGURATION_DETAILS"));
            holder.secondaryLabel.setVisibility(View.VISIBLE);

            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(settingsIcon);

            holder.checkIconView.setVisibility(selectedEntryIndex == position ? View.VISIBLE : View.GONE);
            holder.container.setOnClickListener(getItemClickListener(position, ItemSelectListener.OPTION_EDIT_CONFIG));

        } else if (position == footerLabelIndex) {

            // The footer shows only the hint text. Its click listener is cleared, so it cannot
            // become selected.
            holder.imageView.setVisibility(View.GONE);
            holder.primaryLabel.setVisibility(View.GONE);
            holder.checkIconView.setVisibility(View.GONE);

            holder.secondaryLabel.setText(res.i18n(config.hint));
            holder.secondaryLabel.setVisibility(View.VISIBLE);
            holder.container.setOnClickListener(null);
        }

        // The last row hides its separator. INVISIBLE keeps the row height unchanged, unlike GONE.
        holder.separator.setVisibility(position == (getItemCount() - 1) ? View.INVISIBLE : View.VISIBLE);
    }

	@Override
	public int		getItemCount() {

		// Adds one row for each option index setData assigned, matching the positions it handed
		// out.
		return ((config.entries != null) ? config.entries.length : 0)
                + (scanQrCodeOptionIndex != -1 ? 1 : 0)
                + (editConfigOptionIndex != -1 ? 1 : 0)
                + (footerLabelIndex != -1 ? 1 : 0);
	}

    private View.OnClickListener getItemClickListener(final int itemIndex, final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing every row clears the old checkmark and draws the new one before the
                // listener is told about the choice.
                selectedEntryIndex = itemIndex;
                notifyDataSetChanged();
                itemSelect.didSelectEntryAt(itemIndex, type);
            }
        };
    }

    public int  getSelectedItemType() {

        int     selectedType = ItemSelectListener.OPTION_NONE;

        // Only -1 means "nothing selected"; any other value falls through the checks below.
        if (selectedEntryIndex == -1) return selectedType;  // nothing selected

        ConnectionConfigEntry[]     entries = config.entries;

        // Resolved in the same order as binding. The footer or any out-of-range position matches
        // no branch and stays OPTION_NONE.
        if ((entries != null) && (entries.length > selectedEntryIndex)) {
            selectedType = ItemSelectListener.OPTION_CONFIG_ENTRY;
        } else if (selectedEntryIndex == scanQrCodeOptionIndex) {
            selectedType = ItemSelectListener.OPTION_SCAN_QR_CODE;
        } else if (selectedEntryIndex == editConfigOptionIndex) {
            selectedType = ItemSelectListener.OPTION_EDIT_CONFIG;
        }

        return selectedType;
    }

    public int getSelectedEntryIndex() {
        return selectedEntryIndex;
    }

    public ConnectionConfigEntry  getSelectedConfig() {

        ConnectionConfigEntry[]     entries = config.entries;
        ConnectionConfigEntry       selectedEntry = null;

        // Returns an entry only when the selection lies within the entries. Option rows and no
        // selection give null.
        if ((selectedEntryIndex >= 0) && (entries != null) && (selectedEntryIndex < entries.length)) {
            selectedEntry = entries[selectedEntryIndex];
        }

        return selectedEntry;
    }

    public void     resetSelection() {
        int     lastSelection = selectedEntryIndex;
        selectedEntryIndex = -1;
        // Only the previously selected row is redrawn, which is enough to remove its checkmark.
        notifyItemChanged(lastSelection);
    }

    @Override
    public long  	getItemId     (int position) { return position; }
	
	/*
	 * Inner classes
	 */
	
	class	ViewHolder extends RecyclerView.ViewHolder {
		
		View		container;
        ImageView   imageView;
        TextView    primaryLabel;
        TextView    secondaryLabel;
        ImageView   checkIconView;
        View        separator;
         
		private ViewHolder(View v) {
			super(v);
			
			container       = v.findViewById(R.id.mq_connection_cfg_select_item_container);
            imageView       = v.findViewById(R.id.mq_connection_cfg_select_item_image);
			primaryLabel    = v.findViewById(R.id.mq_connection_cfg_select_item_primary_label);
			secondaryLabel  = v.findViewById(R.id.mq_connection_cfg_select_item_secondary_label);
            checkIconView   = v.findViewById(R.id.mq_connection_cfg_select_item_check);
            separator       = v.findViewById(R.id.mq_connection_cfg_select_item_separator);
		}
	}
	
	/*
	 * listener interface declaration
	 */
	
	public interface ItemSelectListener {

        /**
         * Type codes passed with didSelectEntryAt and returned by getSelectedItemType.
         */
        int     OPTION_NONE = 100;
        int     OPTION_CONFIG_ENTRY = 101;
        int     OPTION_SCAN_QR_CODE = 102;
        int     OPTION_EDIT_CONFIG = 103;

        /**
         * index is the flat list position. For the option rows it is therefore not an index into
         * config.entries.
         */
        void    didSelectEntryAt(int index, int type);
	}
	
}
