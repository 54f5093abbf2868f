/*
 * Holds a public, directly assignable list of TopWord entries, null until assigned.
 */
package com.minetia.dictionary.model.json;

import java.util.List;

public class TopSearch {

    public List<TopWord> detailList;
}
