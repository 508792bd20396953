package de.dalvorio.mQuestSurvey._mq.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Resolves drawables of the app by their resource name, e.g. the icons named in a connection
 * configuration.
 */
public class ResourceAccess {

    private static final ResourceAccess INSTANCE = new ResourceAccess();

    private Context context;

    public static ResourceAccess instance() {
        return INSTANCE;
    }

    public void prepare(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The drawable of that name, or null if the app has none.
     */
    public Drawable drawableByName(String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
