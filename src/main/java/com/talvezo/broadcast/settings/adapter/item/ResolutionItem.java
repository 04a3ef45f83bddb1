/*
 * Contract for spinner entries: getLabel gives the text each row shows.
 */
package com.talvezo.broadcast.settings.adapter.item;

public interface ResolutionItem {
    String getLabel();
}
