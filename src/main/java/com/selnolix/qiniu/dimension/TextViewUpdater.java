/*
 * An Updater that copies each entry value of a DataSet into the matching text view of a
 * DimensionView, once per view.
 */
package com.selnolix.qiniu.dimension;

import com.selnolix.qiniu.model.DataSet;

class TextViewUpdater implements Updater {
    final DimensionView view;
    final DataSet data;

    TextViewUpdater(DimensionView view, DataSet data) {
        this.view = view;
        this.data = data;
    }

    @Override
    public void update() {
        // Setting the view's valuesShown flag makes later calls do nothing. Entry i goes to
        // textViews.get(i), so textViews needs at least as many items as there are entries.
        if (!this.view.valuesShown) {
            this.view.valuesShown = true;
            for (int i = 0; i < this.data.getEntries().size(); i++) {
                view.updateTextView(this.view.textViews.get(i), i, this.data.getEntries().get(i).getValue());
            }
        }
    }
}
