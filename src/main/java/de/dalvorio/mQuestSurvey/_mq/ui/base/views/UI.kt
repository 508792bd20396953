/*
 * Builds branded drawables and color state lists for views. It loads a drawable resource, makes
 * one mutated copy per view state, tints each copy with BrandingColor's primary, secondary or
 * disabled color, and assembles them into StateListDrawables or RippleDrawables. Access goes
 * through the single instance in the companion's it, since the constructor is private. Colors are
 * read when each drawable is built, so a later configuration change only appears in drawables
 * built afterwards.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen

class UI private constructor() {
    /* *************************************************************** */
    /* DRAWABLES */ /* *************************************************************** */
    fun loadDrawable(context: Context, drawableResId: Int): Drawable {
        // A null result is replaced first by the question-mark resource, then by solid black, so
        // callers never receive null.
        val d = AppCompatResources.getDrawable(context, drawableResId)
        // Defaults to a programmatically drawn drawable:
        return d ?: AppCompatResources.getDrawable(context, R.drawable.baseline_question_mark_24_black) ?: return ColorDrawable(Color.BLACK)
    }

    fun tintDrawable(drawable: Drawable): Drawable {
        return tintDrawable(drawable, BrandingColor.getPrimary())
    }

    fun tintDrawable(drawable: Drawable, tintcolor: Int): Drawable {
        // Tints a copy, so the caller's drawable keeps its own look as long as it has a constant
        // state. Without one, clone returns the same instance, and that instance is the one
        // tinted.
        val d = DrawableCompat.wrap(drawable.clone())
        DrawableCompat.setTint(d, tintcolor)
        return d
    }

    fun tintDrawable(context: Context, drawableResId: Int, tintcolor: Int): Drawable {
        val d = loadDrawable(context, drawableResId)
        return tintDrawable(d, tintcolor)
    }

    fun tintDrawable(context: Context, drawableResId: Int): Drawable {
        return tintDrawable(context, drawableResId, BrandingColor.getPrimary())
    }

    fun simpleColorStateListPrimary(): ColorStateList {
        return ColorStateList.valueOf(BrandingColor.getPrimary())
    }

    /**
     * Entries are matched in the order added. A view that is both disabled and pressed therefore
     * hits not_enabled first and gets gray. The empty set comes last as the fallback, which gives
     * primary.
     */
    fun buttonSelector(context: Context, drawableResId: Int): StateListDrawable {
        val d = loadDrawable(context, drawableResId)
        val notEnabled = DrawableCompat.wrap(d.clone())
        DrawableCompat.setTint(notEnabled, BrandingColor.not_enabled)
        val pressed = DrawableCompat.wrap(d.clone())
        DrawableCompat.setTint(pressed, BrandingColor.getSecondary())
        val normal = DrawableCompat.wrap(d.clone())
        DrawableCompat.setTint(normal, BrandingColor.getPrimary())
        val selectiveDrawable = StateListDrawable()
        selectiveDrawable.addState(State.not_enabled, notEnabled)
        selectiveDrawable.addState(State.pressed, pressed)
        selectiveDrawable.addState(State.all_other_states, normal)
        return selectiveDrawable
    }

    fun radioSelector(context: Context): StateListDrawable {
        return checkBoxRadioButtonSelector(
            context,
            R.drawable.baseline_radio_button_checked_32,
            R.drawable.baseline_radio_button_unchecked_32
        )
    }

    fun checkBoxSelector(context: Context): StateListDrawable {
        return checkBoxRadioButtonSelector(
            context,
            R.drawable.baseline_check_box_32,
            R.drawable.baseline_check_box_outline_blank_32
        )
    }

    private fun checkBoxRadioButtonSelector(
        context: Context, checkedResId: Int, uncheckedResId: Int
    ): StateListDrawable {
        // Checked variants use the checked resource and the others use the unchecked one. The
        // order of addState below matters. A checked, pressed, enabled view skips both disabled
        // entries and matches pressed_and_checked, which gives secondary. A checked view that is
        // not pressed reaches State.checked and gets primary. If checked were added before
        // pressed_and_checked, a pressed checked view would never show secondary.
        val cd = loadDrawable(context, checkedResId)
        val ud = loadDrawable(context, uncheckedResId)
        // cd
        val checked = DrawableCompat.wrap(cd.clone())
        DrawableCompat.setTint(checked, BrandingColor.getPrimary())
        val checked_pressed = DrawableCompat.wrap(cd.clone())
        DrawableCompat.setTint(checked_pressed, BrandingColor.getSecondary())
        val checked_not_enabled = DrawableCompat.wrap(cd.clone())
        DrawableCompat.setTint(checked_not_enabled, BrandingColor.not_enabled)
        // ud
        val normal = DrawableCompat.wrap(ud.clone())
        DrawableCompat.setTint(normal, BrandingColor.getPrimary())
        val pressed = DrawableCompat.wrap(ud.clone())
        DrawableCompat.setTint(pressed, BrandingColor.getSecondary())
        val not_enabled = DrawableCompat.wrap(ud.clone())
        DrawableCompat.setTint(not_enabled, BrandingColor.not_enabled)
        // selector
        val selectiveDrawable = StateListDrawable()
        selectiveDrawable.addState(State.not_enabled_and_checked, checked_not_enabled)
        selectiveDrawable.addState(State.not_enabled, not_enabled)
        selectiveDrawable.addState(State.pressed_and_checked, checked_pressed)
        selectiveDrawable.addState(State.checked, checked)
        selectiveDrawable.addState(State.pressed, pressed)
        selectiveDrawable.addState(State.all_other_states, normal)
        return selectiveDrawable
    }

    fun rippleSelectorBackground(backgroundColor: Int): RippleDrawable {
        val swatchStateBg = ColorDrawable(backgroundColor)
        val rippleColor = ColorStateList.valueOf(BrandingColor.getSecondary())
        return RippleDrawable(rippleColor, swatchStateBg, null)
    }

    /**
     * Rows are tested in order: disabled is gray, pressed is secondary, and anything else is
     * black, so a disabled pressed button stays gray.
     */
    fun surveyButtonTextColorStateList(): ColorStateList {
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        )
        val colors = intArrayOf(BrandingColor.not_enabled, BrandingColor.getSecondary(), Color.BLACK)
        return ColorStateList(states, colors)
    }

    /**
     * The ripple color depends on state. An enabled, pressed view ripples in primary. Enabled
     * alone gives the light gray, and disabled gives LTGRAY. The background is a light gray
     * rounded rectangle whose radius is 15 passed through Screen.dpToPixel.
     */
    fun rippleSelectorBackground(context: Context): RippleDrawable {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf()
        )
        val colors = intArrayOf(
            BrandingColor.getPrimary(),
            BrandingColor.SUPER_LIGHT_GRAY,
            Color.LTGRAY,
            BrandingColor.SUPER_LIGHT_GRAY
        )
        val rippleColor = ColorStateList(states, colors)
        val swatchStateBg = PaintDrawable(BrandingColor.SUPER_LIGHT_GRAY)
        swatchStateBg.setCornerRadius(Screen.dpToPixel(15f, context))
        return RippleDrawable(rippleColor, swatchStateBg, null)
    }

    companion object {
        /**
         * Created once when the companion is initialized; UI holds no fields, so all callers share
         * this instance.
         */
        val it: UI = UI()
    }
}
