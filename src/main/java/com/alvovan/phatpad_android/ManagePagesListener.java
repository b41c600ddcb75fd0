/*
 * Carries out the page actions picked from the page menu of DrawingFragment. Each action changes
 * pages through the controller first, then rebuilds the tab strip with refreshTabs, and only then
 * selects a tab, so the index exists in the rebuilt strip. The current tab index is read before
 * the change so the new selection is computed from the old position.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;

final class ManagePagesListener 
    implements DialogInterface.OnClickListener
{
    final DrawingFragment fragment;
    
    ManagePagesListener(DrawingFragment fragment)
    {
        this.fragment = fragment;
    }
    
    /**
     * which picks the action: 0 insert a page after the current one, 1 rename, 2 duplicate, 3
     * delete, 4 move back, 5 move forward, 6 page colour (after closing the active editor); other
     * values do nothing.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        int i;
        switch (which)
        {
        default:
            break;
        case 0:
            // The new page goes after the current one, so the next index is selected; e.g. on tab
            // 2 the new page becomes tab 3.
            i = this.fragment.tabHost.getCurrentTab() + 1;
            this.fragment.controller.addPage(false);
            // Of these actions, only insertion saves the document here.
            this.fragment.saveDocument();
            this.fragment.refreshTabs();
            this.fragment.tabHost.setCurrentTab(i);
            this.fragment.tabScrollView.scrollTo(this.fragment.tabScrollView.getMaxScrollAmount(), 0);
            break;
        case 2:
            i = this.fragment.tabHost.getCurrentTab();
            // Tab i + 1 is selected afterwards; e.g. duplicating tab 0 selects tab 1.
            this.fragment.controller.duplicatePage();
            this.fragment.refreshTabs();
            // The scroll offset is read before the tab change and restored after, so the strip
            // keeps its position.
            int scrollX = this.fragment.tabScrollView.getScrollX();
            this.fragment.tabHost.setCurrentTab(i + 1);
            this.fragment.tabScrollView.scrollTo(scrollX, 0);
            break;
        case 1:
            // No page changes here; the dialog's own buttons decide what happens.
            this.fragment.createRenamePageDialog().show();
            break;
        case 3:
            // Runs only when the document has at least one page.
            if (PadState.getInstance().sdkManager.getPageCount() > 0)
            {
                i = this.fragment.tabHost.getCurrentTab();
                this.fragment.controller.deletePage();
                this.fragment.refreshTabs();
                // Keeps tab i if tabs remain past it, otherwise selects i - 1; e.g. with 5 tabs, i
                // = 3 stays 3 and i = 4 becomes 3.
                if (this.fragment.tabHost.getTabWidget().getTabCount() - 1 > i)
                {
                    this.fragment.tabHost.setCurrentTab(i);
                }
                else
                {
                    this.fragment.tabHost.setCurrentTab(i - 1);
                }
            }
            break;
        case 4:
            if (PadState.getInstance().sdkManager.hasPreviousPage())
            {
                i = this.fragment.tabHost.getCurrentTab();
                // The guard above ensures a page precedes the current one, so the moved page's tab
                // is i - 1.
                this.fragment.controller.movePageBackward();
                this.fragment.refreshTabs();
                // Undo selects the tab before the old one, redo the tab after it.
                this.fragment.tabHost.setCurrentTab(i - 1);
            }
            break;
        case 5:
            // Allowed only when the current page is not the last; e.g. with 4 pages, index 3 is
            // refused.
            if (PadState.getInstance().sdkManager.getCurrentPageIndex() < PadState.getInstance().sdkManager.getPageCount() - 1)
            {
                i = this.fragment.tabHost.getCurrentTab();
                this.fragment.controller.movePageForward();
                this.fragment.refreshTabs();
                this.fragment.tabHost.setCurrentTab(i + 1);
            }
            break;
        case 6:
            // The active editor is closed before the colour request; with none open this step is
            // skipped.
            if (this.fragment.inkView.getActiveEditor() != null)
                this.fragment.inkView.getActiveEditor().close();
            // The request goes through the view's popup listener rather than opening a dialog
            // here.
            this.fragment.inkView.getPopupListener().onPageColorRequested();
            break;
        }
    }
}
