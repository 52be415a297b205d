/*
 * Holds a geometry as WKT text and parses it on first request with the JTS WKTReader, caching the
 * result.
 */
package nl.pridevik.parkeren.model;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

/**
 * Model holding generic data for any geometry.
 */
public abstract class Geometry {

    private String geometryTxt;
    private com.vividsolutions.jts.geom.Geometry geometry;

    public Geometry(String geometryTxt) {
        this.geometryTxt = geometryTxt;
    }

    public com.vividsolutions.jts.geom.Geometry getAreaGeometry() throws ParseException {

        // A failed parse throws and leaves the cache null, so the next call parses again.
        if(geometry == null) {
            WKTReader wktReader = new WKTReader();
            geometry = wktReader.read(geometryTxt);
        }

        return geometry;
    }

}
