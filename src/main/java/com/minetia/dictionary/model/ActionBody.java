package com.minetia.dictionary.model;

/**
 * Body of a sync action in ClientDataPackageBean. The time-based sync sends none (null), so it has
 * no fields of its own.
 */
public class ActionBody {
}
