/*
 * Immutable event holding one section index, stored unchecked, so any int, including a negative
 * one, passes through.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventSectionSelected {
    private final int sectionIndex;

    public OnEventSectionSelected(int index) {
        sectionIndex = index;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }
};
