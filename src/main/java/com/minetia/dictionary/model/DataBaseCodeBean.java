package com.minetia.dictionary.model;

import java.util.List;

/**
 * One database in a sync package: its name and the tables with their operations.
 */
public class DataBaseCodeBean {
    private String databaseName;
    private List<TableCodeBean> table;

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public List<TableCodeBean> getTable() {
        return table;
    }

    public void setTable(List<TableCodeBean> table) {
        this.table = table;
    }
}
