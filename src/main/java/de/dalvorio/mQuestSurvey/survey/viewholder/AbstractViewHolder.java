package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Base for the survey list holders. It routes every event through a proxy, so a holder can be
 * muted while it is being bound.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    /**
     * Sentinel meaning "no icon". It is private, so only this class passes it. A resource id of 0
     * is not treated as "no icon" here.
     */
    private final int NO_ICON = -42;

    /**
     * Holds the muting proxy, not the listener that was passed in. muteEvents casts its handler,
     * so assigning a plain listener here would make muteEvents fail.
     */
    protected ViewHolderEventListener eventListener;


    /**
     * base constructor
     *
     * @param itemView      the container view
     * @param eventListener for event notification
     */
    public AbstractViewHolder(View itemView, ViewHolderEventListener eventListener) {
        // Each holder gets its own proxy and handler, so muting one holder never silences others
        // that share the same listener.
        super(itemView);

        // set up the event receiver as a proxy that can be muted:

        this.eventListener = (ViewHolderEventListener) Proxy.newProxyInstance(ViewHolderEventListener.class.getClassLoader(),
                new Class[]{ViewHolderEventListener.class},
                new EventListenerInvocationHandler(eventListener));
    }

    /**
     * enable or disable notifications of events
     *
     * @param muted if true, events will not be forwarded to the given @link{ViewHolderEventListener}
     */
    public void muteEvents(boolean muted) {
        ((EventListenerInvocationHandler) Proxy.getInvocationHandler(eventListener)).muteEvents(muted);
    }

    /**
     * setup a button (to show a ripple on click and highlight the pressed state)
     *
     * @param button              the button
     */
    protected void setupButton(Button button) {
        setupButtonWithIcon(button, NO_ICON, false);
    }

    /**
     * setup a button (to show a ripple on click and highlight the pressed state) and
     * add a icon on the start of the button text as Resource
     *
     * @param button              the button
     * @param icon                a resource for the icon
     */
    protected void setupButtonWithLeftIcon(Button button, int icon) {
        setupButtonWithIcon(button, icon, false);
    }

    /**
     * setup a button (to show a ripple on click and highlight the pressed state) and
     * add a icon on top of the button text as Resource
     *
     * @param button              the button
     * @param icon                a resource for the icon
     */
    protected void setupButtonWithTopIcon(Button button, int icon) {
        setupButtonWithIcon(button, icon, true);
    }


    /**
     * setup a button (to show a ripple on click and highlight the pressed state) and
     * optionally add an icon in front of the button text
     *
     * @param button              the button
     * @param icon                an optional resource for an icon, set to NO_ICON if no icon should be set
     * @param iconOnTop           true to put the icon over the text else the icon is set before the text
     */
    protected void setupButtonWithIcon(Button button, int icon, boolean iconOnTop) {

        // background
        button.setBackground(UI.Companion.getIt().rippleSelectorBackground(itemView.getContext()));

        // set the text color state
        button.setTextColor(UI.Companion.getIt().surveyButtonTextColorStateList());

        // do not add a icon if NO_ICON is set
        if (icon == NO_ICON) {
            // Background and text colour are already applied even when no icon is requested.
            return;
        }

        // add icon:
        StateListDrawable icon1 = UI.Companion.getIt().buttonSelector(itemView.getContext(), icon);
        // This call sets all four compound drawables, so an icon set earlier in the other position
        // is cleared.
        if (iconOnTop) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, // left
                    icon1, // top
                    null, // right
                    null); // bottom
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(icon1, // left
                    null, // top
                    null, // right
                    null); // bottom
        }
    }

    /**
     * Enable/disable the controls of the survey view holder
     *
     * @param enabled true if the controls of the survey view holder are enabled
     */
    public abstract void setEnabled(boolean enabled);

    /**
     * @return a view that has the focus, return null if the holder has no view that can get the focus
     */
    public View getFocusableView() {
        // default implementation
        return null;
    }

    /**
     * dynamic proxy handler for holding the connection to the event listener. The holder
     * initially set up with @link{ViewHolderEventListener} as it's event receiver will call methods on
     * this proxy, which will forward them to the original event listener unless muted
     */
    private class EventListenerInvocationHandler implements InvocationHandler {

        private ViewHolderEventListener listener;

        /**
         * Starts unmuted, so events are forwarded from construction on.
         */
        private boolean muted = false;

        public EventListenerInvocationHandler(ViewHolderEventListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (!muted) {
                // Every listener method, including any added later, passes through here unchanged.
                return method.invoke(listener, args);
            } else {
                // While muted, every call returns null (false for a boolean result) and the listener is never reached.
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        }

        public void muteEvents(boolean muted) {
            this.muted = muted;
        }
    }

}
