package de.dalvorio.mQuestSurvey.modules.grid_cam;

/**
 * Marker subtype of CameraModule.Spec that adds no operations. Implementers implement only the
 * Spec methods.
 */
@Deprecated
public interface GridCam extends CameraModule.Spec {

    /*
        Defines additional operations for the grid-cam, if any.
        Please do NOT implement further (abstract) operations here!
        This doesn't makes any sense within the holder class!
        Think of enhanced versions of the excellent spec.::CameraModule!
     */
}
