/*
 * Gives the two levels of the search reply: the outer "items" object and, inside it, the "item"
 * list of documents, each read as an Item.
 */
package com.branerix.ln.servicerequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the document store's answer to a search: {"items":{"item":[...]}}.
 */
public class IdmMainDoc {

    @Expose
    @SerializedName("items")
    private Items items;

    /**
     * Null if the reply had no "items" object.
     */
    public Items getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "IdmMainDoc{" + "items=" + items + '}';
    }

    /**
     * Exists only to match the nested "items" object of the JSON.
     */
    public static class Items {

        @Expose
        @SerializedName("item")
        private List<Item> item;

        /**
         * The documents in the order the reply lists them, or null if "item" was absent.
         */
        public List<Item> getItem() {
            return item;
        }

        @Override
        public String toString() {
            return "Items{" + "item=" + item + '}';
        }
    }
}
