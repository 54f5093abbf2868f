/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.minetia.dictionary.activity.adapter;

public class MyAdapter {
}
