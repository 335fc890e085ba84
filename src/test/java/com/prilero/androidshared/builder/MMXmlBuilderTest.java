/*
 * Round-trip tests of MMXmlBuilder with a Simple XML annotated entity. Writing gives an exact
 * indented document, reading it back gives a list holding one equal entity, and unfinished XML
 * gives null rather than throwing.
 */
package com.prilero.androidshared.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MMXmlBuilderTest {

    @Root(name = "recipient")
    public static class Recipient implements MMIXmlEntity<Recipient> {
        /**
         * id is written as an attribute of the root element and name as a child element, which is
         * the shape of the expected string.
         */
        @Attribute
        int id;
        @Element
        String name;
    }

    @Test
    public void writesAnEntityAsXmlAndReadsItBack() {
        Recipient recipient = new Recipient();
        recipient.id = 7;
        recipient.name = "Front desk";
        MMXmlBuilder builder = new MMXmlBuilder();

        String xml = builder.getXmlForEntity(recipient);
        // The expected output uses three-space indentation and has no XML declaration.
        assertEquals("<recipient id=\"7\">\n   <name>Front desk</name>\n</recipient>", xml);
        // Reading returns a list even when there is a single root element.
        List<Recipient> read = builder.getEntityForXml(xml, Recipient.class);
        assertEquals(1, read.size());
        assertEquals(7, read.get(0).id);
        assertEquals("Front desk", read.get(0).name);
    }

    @Test
    public void malformedXmlGivesNull() {
        assertNull(new MMXmlBuilder().getEntityForXml("<recipient id=\"7\"><name>", Recipient.class));
    }
}
