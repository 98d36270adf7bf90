/*
 * Feeds contacts to the invite filter and checks both its verdict and how it rewrites a contact's
 * phone list. In these tests matches is true for a contact that is dropped and false for one that
 * is kept.
 */
package im.yixin.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import im.yixin.contact.model.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The contact filter for inviting family: a contact stays only with an 11-digit number, and keeps
 * its distinct 11-digit numbers alone.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFilterTest {

    private final PhoneNumberFilter filter = new PhoneNumberFilter();

    @Test
    public void keepsDistinctElevenDigitNumbersAndDropsTheRest() {
        ContactInfo contact = new ContactInfo();
        // "+86 138-0013-8000" and "13800138000" both reduce to the same eleven digits, so one copy
        // is kept. "6552 9988" has eight digits and "12345" five, so both go.
        contact.setPhones(Arrays.asList("+86 138-0013-8000", "13800138000", "6552 9988", "12345"));

        assertFalse(filter.matches(contact));
        assertEquals(Collections.singletonList("13800138000"), contact.getPhones());
    }

    @Test
    public void dropsContactsWithoutAnElevenDigitNumber() {
        ContactInfo none = new ContactInfo();
        ContactInfo shortOnly = new ContactInfo();
        shortOnly.setPhones(Arrays.asList("110", "6552 9988"));

        // A contact with no phones set is dropped, just like one that has only short numbers.
        assertTrue(filter.matches(none));
        assertTrue(filter.matches(shortOnly));
    }
}
