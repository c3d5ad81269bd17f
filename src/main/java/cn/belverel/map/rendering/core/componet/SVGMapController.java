package cn.belverel.map.rendering.core.componet;

/**
 * Controls an SVGMapView; made by SVGMapView.getController().
 */
public class SVGMapController {

    private final SVGMapView mapView;

    public SVGMapController(SVGMapView mapView) {
        this.mapView = mapView;
    }
}
