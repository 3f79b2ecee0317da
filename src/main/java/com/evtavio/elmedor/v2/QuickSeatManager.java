/*
 * Singleton that loads quick-seat pages from native code and fans out page-update events to Java
 * listeners. On first use it registers with the native side for events. loadPages fetches a
 * criteria list, keeps it, and copies each of its entries into a page array. Later selection calls
 * go through that kept criteria. The native side reports updates through _pageUpdated, which
 * notifies every registered listener in the order they were added.
 */
package com.evtavio.elmedor.v2;

import java.util.ArrayList;
import java.util.List;

public class QuickSeatManager
{
    public interface PageUpdateListener
    {
        void onPageUpdated(int pageId);
    }

    static QuickSeatManager instance;

    private List<PageUpdateListener> listeners;
    private QuickSeatPage[] pages;
    /**
     * Stays null until loadPages runs; getSelectedIndex and selectPage dereference it and throw
     * NullPointerException before that.
     */
    private QuickSeatCriteria criteria;

    private QuickSeatManager()
    {
        listeners = new ArrayList<>();
    }

    public static QuickSeatManager getInstance()
    {
        if (instance == null)
        {
            QuickSeatManager manager = new QuickSeatManager();
            // The instance is stored before registerForEvents runs, so the registration happens
            // once per created instance.
            instance = manager;

            instance.registerForEvents();
        }

        return instance;
    }

    /*
     * Manager
     */

    private native QuickSeatCriteria getPages();
    private native void registerForEvents();

    /*
     * Get
     */

    public int getSelectedIndex()
    {
        return criteria.getSelectedValueIndex();
    }

    public QuickSeatPage[] loadPages()
    {
        // Each call replaces both the criteria and the pages array. For example, a count of 3
        // yields an array whose slots 0, 1 and 2 are filled from indices 0, 1 and 2 in order.
        criteria = getPages();
        int count = criteria.getValuesCount();

        pages = new QuickSeatPage[count];

        for (int i = 0; i < count; i++)
        {
            QuickSeatPage page = criteria.getPageValueAtIndex(i);
            pages[i] = page;
        }
        return pages;
    }

    /*
     * Listener
     */

    public void addListener(PageUpdateListener listener)
    {
        // Adding the same listener twice makes it get each update twice; removeListener removes
        // one occurrence at a time.
        listeners.add(listener);
    }

    public void removeListener(PageUpdateListener listener)
    {
        listeners.remove(listener);
    }

    /*
     * Update methods
     */

    public void selectPage(int index)
    {
        // The index refers to a position in the array that the last loadPages call returned.
        criteria.selectValueAtIndex(index);
    }

    private void _pageUpdated(int pageId)
    {
        for (PageUpdateListener l : listeners)
        {
            l.onPageUpdated(pageId);
        }
    }

    /*
     * Power Ups
     */

    public native boolean isPowerUpsTutorialVisible();
    public native boolean setPowerUpsTutorialShown();
    public native boolean isPowerUpsTutorialShown();
    public native void openPowerUpsTutorial();

    /*
     * Play Money
     */

    public native boolean isPlayMoney();
    public native void setPlayMoney(boolean playMoney);

    /*
     * Quickseat page create tracker
     */
    public native void setQuickSeatEditVisited();
}
