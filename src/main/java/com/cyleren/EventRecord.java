/*
 * Models a named, timed event that has key-value attributes and an occurrence count, and turns
 * lists of these events into a JSON array string. Equality and hashing use only the name and the
 * attribute array. Two records that differ only in time or occurrences therefore compare equal.
 */
package com.cyleren;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventRecord {

    /**
     * Custom key-value pair written into the event's JSON.
     */
    public static final class Attribute {

        public final String key;

        public final Object value;

        public Attribute(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Attribute)) {
                return false;
            }

            Attribute other = (Attribute) obj;

            if (!this.key.equals(other.key)) {
                return false;
            }

            // A null value matches only a null value; any other value is compared with its own
            // equals.
            return this.value != null ? this.value.equals(other.value) : other.value == null;
        }

        @Override
        public int hashCode() {
            // The key must not be null, or this method and equals throw NullPointerException.
            int result = key.hashCode();
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Joins the two with no separator, so key "a" and value 5 give "a5".
            return this.key + this.value;
        }
    }

    public final String name;

    public final Attribute[] attributes;

    public final long time;

    /**
     * This is the only mutable field, and equals and hashCode leave it out.
     */
    public int occurrences;

    public EventRecord(String name, Attribute[] attributes, long time, int occurrences) {
        this.name = name;
        this.attributes = attributes;
        this.time = time;
        this.occurrences = occurrences;
    }

    /**
     * Each record becomes one object holding NAME and TIME plus one top-level entry for each
     * attribute; a null list gives "[]".
     */
    public static String toJson(ArrayList<EventRecord> eventRecords) {
        JSONArray jsonArray = new JSONArray();

        if (eventRecords != null) {
            for (EventRecord eventRecord : eventRecords) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("NAME", eventRecord.name);
                    jsonObject.put("TIME", eventRecord.time);

                    // OCCURRENCES is written only when the record has at least one attribute and a
                    // positive count, so a record without attributes never carries it.
                    if (eventRecord.attributes != null && eventRecord.attributes.length != 0) {
                        for (final Attribute attribute : eventRecord.attributes) {
                            // Attributes use the same key space as the object, so an attribute
                            // keyed NAME or TIME overwrites that entry and later duplicates win;
                            // in org.json, a null value removes the key instead of storing it.
                            jsonObject.put(attribute.key, attribute.value);
                        }

                        if (eventRecord.occurrences > 0) {
                            jsonObject.put("OCCURRENCES", eventRecord.occurrences);
                        }
                    }
                } catch (JSONException ignored) { }

                // The object is still appended after a failed put, holding whatever keys were set
                // before the failure.
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof EventRecord)) {
            return false;
        }

        EventRecord other = (EventRecord) obj;

        if (!this.name.equals(other.name)) {
            return false;
        }

        // Compares element by element with Attribute.equals, so the same attributes in a different
        // order make two records unequal.
        return Arrays.equals(this.attributes, other.attributes);
    }

    @Override
    public int hashCode() {
        // Like equals, hashes only the name and the attributes, so records that are equal get the
        // same hash.
        int result = name.hashCode();
        result = 31 * result + Arrays.hashCode(attributes);
        return result;
    }
}
