/*
 * Request body giving a hall id with a row count and a column count, all ints written under the
 * keys columns, hallID and rows; any value left unset goes out as 0.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.SerializedName;

public class SetHallRowsRequest {

    @SerializedName("columns")
    private int columns;

    @SerializedName("hallID")
    private int hallID;

    @SerializedName("rows")
    private int rows;

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setHallID(int hallID) {
        this.hallID = hallID;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getHallID() {
        return hallID;
    }

    public int getRows() {
        return rows;
    }
}
