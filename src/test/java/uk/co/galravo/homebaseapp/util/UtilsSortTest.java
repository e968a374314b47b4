package uk.co.galravo.homebaseapp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sort panel's labels become the search's orderBy values; other labels pass unchanged. */
public class UtilsSortTest {

    @Test
    public void sortLabelsMapToSearchOrderValues() {
        assertEquals("Price: Low to High", Utils.getSortValue("Price (Low - High)"));
        assertEquals("Price: High to Low", Utils.getSortValue("Price (High - Low)"));
        assertEquals("Customer Rating", Utils.getSortValue("Rating"));
        assertEquals("Relevance", Utils.getSortValue("Relevance"));
    }
}
