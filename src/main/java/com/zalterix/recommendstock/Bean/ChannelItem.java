package com.zalterix.recommendstock.Bean;

/**
 * One news channel; selected is 1 for a channel the user shows, 0 otherwise.
 */
public class ChannelItem {

    private String name;
    private int orderId;
    private int selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
