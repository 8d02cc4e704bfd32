/*
 * Wraps ChannelDao so callers can turn channel names into ChannelItem records and save, query or
 * clear them. The DAO is held in a static field. The first constructor call creates it from the
 * SQLHelper's context, and every later instance shares it. getInstance caches the first
 * ChannelManager it builds. saveSelected and saveUnselected rewrite each channel's order and
 * selected flag before saving, so the stored order follows the list order.
 */
package com.zalterix.recommendstock.NewsMessage;

import com.zalterix.recommendstock.Bean.ChannelItem;
import com.zalterix.recommendstock.database.SQLHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {

    private static ChannelManager instance;
    /**
     * Shared by all instances and set only once, so the context of the first SQLHelper is the one
     * used.
     */
    private static ChannelDao channelDao;

    public ChannelManager(SQLHelper sqlHelper){
        if(channelDao == null)
            channelDao = new ChannelDao(sqlHelper.getContext());
    }

    /**
     * After the first call, the sqlHelper argument is ignored and the cached instance is returned.
     */
    public static ChannelManager getInstance(SQLHelper sqlHelper){
        if(instance == null){
            instance = new ChannelManager(sqlHelper);
        }
        return instance;
    }

    public boolean hasChannels(){
        return channelDao.hasChannels(null, null);
    }

    /**
     * Each channel's order id is its index in names, and each is marked selected (1). For example,
     * ["A","B"] gives A with order 0 and B with order 1.
     */
    public List<ChannelItem> toChannelItems(List<String> names){
        List<ChannelItem> channels = new ArrayList<ChannelItem>();
        for (int i = 0; i < names.size(); i++) {
            ChannelItem item = new ChannelItem();
            item.setName(names.get(i));
            item.setOrderId(i);
            item.setSelected(1);
            channels.add(item);
        }
        return channels;
    }

    /**
     * Every channel is saved, but only the result of the last save is returned. An empty list
     * returns false.
     */
    public boolean saveChannels(List<ChannelItem> channels){
        boolean flag = false;
        for (int i = 0; i < channels.size(); i++) {
            flag = channelDao.saveChannel(channels.get(i));
        }
        return flag;
    }

    /**
     * The DAO's list is passed back unchanged, both when empty and when not.
     */
    public List<ChannelItem> queryChannels(String selection, String[] selectionArgs){
        List<ChannelItem> channels = channelDao.queryChannels(selection, selectionArgs);
        if(channels.size() != 0){
            if(channels.isEmpty())
                return null;
            else
                return channels;
        }
        return channels;
    }

    public boolean saveNames(List<String> names){
        return channelDao.saveNames(names);
    }

    public boolean clearChannels(){
        return channelDao.clearChannels();
    }

    /**
     * Each channel's order id is overwritten with its list index before it is saved.
     */
    public void saveSelected(List<ChannelItem> channels){
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channel = channels.get(i);
            channel.setOrderId(i);
            channel.setSelected(1);
            channelDao.saveChannel(channel);
        }
    }

    /**
     * Same as saveSelected, but each channel is marked unselected (0).
     */
    public void saveUnselected(List<ChannelItem> channels){
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channel = channels.get(i);
            channel.setOrderId(i);
            channel.setSelected(0);
            channelDao.saveChannel(channel);
        }
    }
}
