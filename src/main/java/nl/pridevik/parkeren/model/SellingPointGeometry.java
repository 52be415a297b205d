/*
 * Pairs a selling point's WKT text, parsed lazily by Geometry, with its numeric ids and
 * description, all fixed at construction and read through getters.
 */
package nl.pridevik.parkeren.model;

/**
 * Model holding data for a selling point geometry.
 */
public class SellingPointGeometry extends Geometry {

    private int sellingPointGeometryId;
    private int areaManagerId;
    private int sellingPointId;
    private String sellingPointDescription;

    /**
     * Arguments are stored as given; the geometry text is not parsed until getAreaGeometry is
     * called, so malformed text only surfaces there as a ParseException.
     */
    public SellingPointGeometry(
            int sellingPointGeometryId,
            int  areaManagerId,
            int sellingPointId,
            String sellingPointGeometryTxt,
            String sellingPointDesc) {

        super(sellingPointGeometryTxt);

        this.sellingPointGeometryId = sellingPointGeometryId;
        this.areaManagerId = areaManagerId;
        this.sellingPointId = sellingPointId;
        this.sellingPointDescription = sellingPointDesc;
    }

    public int getSellingPointGeometryId() {
        return sellingPointGeometryId;
    }

    public int getAreaManagerId() {
        return areaManagerId;
    }

    public int getSellingPointId() {
        return sellingPointId;
    }

    public String getSellingPointDescription() {
        return sellingPointDescription;
    }
}
