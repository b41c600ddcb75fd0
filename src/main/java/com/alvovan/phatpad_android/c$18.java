package com.alvovan.phatpad_android;

import android.content.DialogInterface;

final class c$18 
    implements DialogInterface.OnClickListener
{
    final DrawingFragment fragment;
    
    c$18(DrawingFragment fragment)
    {
        this.fragment = fragment;
    }
    
    /**
     * which picks the action: 0 reload, 1 new page dialog, 2 close, 3 save, 4 undo, 5 redo, 6
     * close active editor; other values do nothing.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        int i;
        switch (which)
        {
        default:
            break;
        case 0:
            i = this.fragment.tabHost.getCurrentTab() + 1;
            this.fragment.documentController.setModified(false);
            this.fragment.reloadPages();
            this.fragment.refreshTabs();
            this.fragment.tabHost.setCurrentTab(i);
            this.fragment.horizontalScroller.scrollTo(this.fragment.horizontalScroller.getMaxScrollAmount(), 0);
            break;
        case 2:
            i = this.fragment.tabHost.getCurrentTab();
            this.fragment.documentController.close();
            this.fragment.refreshTabs();
            // The scroll offset is read before the tab change and restored after, so the strip
            // keeps its position.
            int j = this.fragment.horizontalScroller.getScrollX();
            this.fragment.tabHost.setCurrentTab(i + 1);
            this.fragment.horizontalScroller.scrollTo(j, 0);
            break;
        case 1:
            this.fragment.createPageDialog().show();
            break;
        case 3:
            // Runs only when the document has at least one page.
            if (PadState.getInstance().sdkManager.getDocument().getPagesCount() > 0)
            {
                i = this.fragment.tabHost.getCurrentTab();
                this.fragment.documentController.save();
                this.fragment.refreshTabs();
                // Keeps tab i if tabs remain past it, otherwise selects i - 1; e.g. with 5 tabs, i
                // = 3 stays 3 and i = 4 becomes 3.
                if (this.fragment.tabHost.getTabWidget().getTabCount() - 1 > i)
                {
                    this.fragment.tabHost.setCurrentTab(i);
                }
                else
                {
                    TabHostExt tabHost = this.fragment.tabHost;
                    int k = i - 1;
                    tabHost.setCurrentTab(k);
                }
            }
            break;
        case 4:
            if (PadState.getInstance().sdkManager.canUndo())
            {
                i = this.fragment.tabHost.getCurrentTab();
                this.fragment.documentController.undo();
                this.fragment.refreshTabs();
                // Undo selects the tab before the old one, redo the tab after it.
                this.fragment.tabHost.setCurrentTab(i - 1);
            }
            break;
        case 5:
            if (PadState.getInstance().sdkManager.canRedo())
            {
                i = this.fragment.tabHost.getCurrentTab();
                this.fragment.documentController.redo();
                this.fragment.refreshTabs();
                this.fragment.tabHost.setCurrentTab(i + 1);
            }
            break;
        case 6:
            if (this.fragment.inkView.getActiveEditor() != null)
                this.fragment.inkView.getActiveEditor().close();
            break;
        }
    }
}
