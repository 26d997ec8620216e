// Stand-in for the multi-select library's right ("chosen") adapter base.
package com.yalantis.multiselection.lib.adapter;

/**
 * Adds nothing to BaseAdapter.
 */
public abstract class BaseRightAdapter extends BaseAdapter {
}
