/*
 * Wraps one area geometry record's WKT text, inherited from Geometry, together with its ids and
 * the single map handle, marker or polygon, that MapOverlay attaches when drawing it. Visibility
 * reads and writes go through whichever handle is set, and identity rests on the geometry id
 * alone, so copies made for collection members compare equal to their source.
 */
package nl.pridevik.parkeren.model;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.Date;

/**
 * Model holding data for a geometry within an area.
 */
public class AreaGeometry extends Geometry {

    private int areaGeometryId;
    private int areaManagerId;
    private String areaId;

    private Date startDateArea;
    private Date endDateArea;

    /**
     * Set when the geometry is drawn as a point; null until then.
     */
    private Marker marker;

    private Polygon polygon;


    public AreaGeometry(
            int areaGeometryId,
            int areaManagerId,
            String areaId,
            String areaGeometryTxt) {

        super(areaGeometryTxt);

        this.areaGeometryId = areaGeometryId;
        this.areaManagerId = areaManagerId;
        this.areaId = areaId;
    }

    public int getAreaGeometryId() {
        return areaGeometryId;
    }

    public int getAreaManagerId() {
        return areaManagerId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
    public Marker getMarker() { return marker; }

    public void setPolygon(Polygon polygon) { this.polygon = polygon; }
    public Polygon getPolygon() { return polygon; }

    /**
     * When both handles are set the marker decides; with neither set the result is false.
     */
    public boolean isVisible() {

        boolean visible = false;

        if(marker != null) {
            visible = marker.isVisible();
        } else if (polygon != null)
        {
            visible = polygon.isVisible();
        }

        return visible;
    }

    /**
     * Applies to every handle that is set, and does nothing before the geometry is drawn.
     */
    public void setVisible(boolean visibility) {

        if(marker != null) {
            marker.setVisible(visibility);
        }

        if(polygon != null) {
            polygon.setVisible(visibility);
        }
    }

    /**
     * True once MapOverlay has stored either a marker or a polygon handle.
     */
    public boolean isDrawed() {
        return polygon != null || marker != null;
    }

    /**
     * Equal when areaGeometryId matches, whatever the geometry text or map handles; hashCode agrees.
     */
    @Override
    public boolean equals(Object obj) {

        boolean equals = false;

        if(obj instanceof AreaGeometry) {
            AreaGeometry areaGeometry = (AreaGeometry)obj;
            equals = this.areaGeometryId == areaGeometry.areaGeometryId;
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return areaGeometryId;
    }
}
