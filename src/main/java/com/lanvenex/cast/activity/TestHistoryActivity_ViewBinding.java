/*
 * Wires TestHistoryActivity to its layout. The constructor looks up the log text view and the six
 * buttons in the source view. It stores the log view in the activity and gives each button a
 * debounced listener that calls the matching activity method. Each button is kept in a field so
 * unbind can later detach its listener. unbind clears the target first, so a second call fails
 * instead of touching the views again.
 */
package com.lanvenex.cast.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvenex.cast.R;

public class TestHistoryActivity_ViewBinding implements Unbinder {
  private TestHistoryActivity target;

  private View addRecord1View;

  private View addRecord2View;

  private View delRecord1View;

  private View delRecord2View;

  private View getRecordView;

  private View getAllRecordView;

  public TestHistoryActivity_ViewBinding(final TestHistoryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails immediately if the id is missing or the view is not a TextView,
    // so layout mismatches surface at bind time.
    target.historyLogView = Utils.findRequiredViewAsType(source, R.id.history_log, "field 'historyLogView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_record_1, "method 'addRecord1'");
    addRecord1View = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a fast double tap runs addRecord1 once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addRecord1();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_record_2, "method 'addRecord2'");
    addRecord2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addRecord2();
      }
    });
    view = Utils.findRequiredView(source, R.id.del_record_1, "method 'delRecord1'");
    delRecord1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delRecord1();
      }
    });
    view = Utils.findRequiredView(source, R.id.del_record_2, "method 'delRecord2'");
    delRecord2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delRecord2();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_record, "method 'getRecord'");
    getRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_all_record, "method 'getAllRecord'");
    getAllRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getAllRecord();
      }
    });
  }

  @Override
  public void unbind() {
    TestHistoryActivity target = this.target;
    // Reading target into a local first lets the field be nulled while the method still has the
    // activity whose fields it must clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyLogView = null;

    // Clearing each listener removes the anonymous callback that holds the activity, and then the
    // view reference itself is dropped.
    addRecord1View.setOnClickListener(null);
    addRecord1View = null;
    addRecord2View.setOnClickListener(null);
    addRecord2View = null;
    delRecord1View.setOnClickListener(null);
    delRecord1View = null;
    delRecord2View.setOnClickListener(null);
    delRecord2View = null;
    getRecordView.setOnClickListener(null);
    getRecordView = null;
    getAllRecordView.setOnClickListener(null);
    getAllRecordView = null;
  }
}
