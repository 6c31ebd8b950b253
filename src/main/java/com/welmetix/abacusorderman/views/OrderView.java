/*
 * Renders one Order as a card inflated from layout_order: a header with section, elapsed timer,
 * issuer and location, then one line of text per item, coloured by state. A tap on an order that
 * is not activated asks for confirmation and calls JSONService.Activate. A tap on an activated
 * order lists its open items so one item or the whole order can be completed. A long press on an
 * order that is not activated offers deletion through Complete. Every successful service call asks
 * the owning SectionActivity to refresh its orders, and refreshTime lets a caller update the timer
 * text.
 */
package com.welmetix.abacusorderman.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmetix.abacusorderman.R;
import com.welmetix.abacusorderman.SectionActivity;
import com.welmetix.abacusorderman.classes.JSONService;
import com.welmetix.abacusorderman.data.Order;
import com.welmetix.abacusorderman.data.OrderItem;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("FieldCanBeLocal")
public class OrderView extends LinearLayout {
	/**
	 * Set from the constructor's Context by a cast, so building this view from any other Context
	 * throws ClassCastException.
	 */
	private SectionActivity context;

	private TextView txtSection;
	private TextView txtTimer;
	private TextView txtOperater;
	private TextView txtLocation;
	private LinearLayout lstItems;

	private Order order;

	private boolean showSection;

	@SuppressWarnings("ConstantConditions")
	public OrderView(Context context, Order order, boolean showSection) {
		super(context);

		this.context = (SectionActivity)context;
		this.showSection = showSection;
		this.order = order;

		// The Order is attached as the view's tag, so code holding only the view can get the order
		// back.
		this.setTag(order);

		setClickable(true);
		// initView reads order and showSection, so both must be assigned before this call.
		initView();

		final OrderView itself = this;

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final Order order = OrderView.this.order;

				AlertDialog.Builder builder = new AlertDialog.Builder(itself.context);
				builder.setTitle("Izmjena porudžbine");

				if (order.Activated) {
					final ArrayList<CharSequence> names = new ArrayList<>();
					final ArrayList<String> guids = new ArrayList<>();

					// The placeholder at index 0 keeps names and guids aligned, so the dialog's
					// which index can be used directly on guids.
					names.add(" < Potvrdi sve poručene stavke > ");
					guids.add("");

					// Only items with Type 0 that are not completed are offered; other types are
					// not listed.
					for (OrderItem item : order.Items)
						if (item.Type == 0 && !item.Completed) {
							names.add(String.format("%.2f x %s", item.Quantity, item.Name));
							guids.add(item.Guid);
						}

					// The builder is recreated here, so the title set above is dropped in this
					// branch.
					builder = new AlertDialog.Builder(itself.context);
					builder.setTitle("Završetak pripeme djela porudzbine");
					builder.setCancelable(true);
					builder.setNegativeButton("Otkaži", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							itself.context.refreshOrders();
						}
					});
					builder.setItems(names.toArray(new CharSequence[names.size()]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							// Row 0 completes the whole order. A size of 2 means there is just one
							// open item, so picking it also completes the whole order. For
							// example, guids ["", "g1"] with which 1 calls Complete(order.Guid)
							// and not CompleteItem("g1").
							if (which == 0 || guids.size() == 2) {
								if (new JSONService(itself.context).Complete(order.Guid))
									itself.context.refreshOrders();
							}
							else if (new JSONService(itself.context).CompleteItem(guids.get(which)))
								itself.context.refreshOrders(order.Guid);
						}
					});
					builder.show();
				}
				else {
					builder.setMessage("Da li želite potvrditi prijem porudžbine?");

					builder.setPositiveButton("Da", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (new JSONService(itself.context).Activate(order.Guid))
								itself.context.refreshOrders();
						}
					});
					builder.setNegativeButton("Ne", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					builder.setCancelable(true);
					builder.show();
				}
			}
		});
		this.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				final Order order = OrderView.this.order;

				if (!order.Activated) {
					AlertDialog.Builder builder = new AlertDialog.Builder(itself.context);
					builder.setTitle("Brisanje porudžbine");
					builder.setMessage("Da li želite obrisati porudžbinu?");

					builder.setPositiveButton("Da", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// On an order that is not activated, deletion is carried out through
							// the same Complete call used for finishing an order.
							if (new JSONService(itself.context).Complete(order.Guid))
								itself.context.refreshOrders();
						}
					});
					builder.setNegativeButton("Ne", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					builder.setCancelable(true);
					builder.show();
				}

				// The long press is consumed only when it opened the delete dialog; on an activated
				// order the normal click still fires on release.
				return !order.Activated;
			}
		});

		// Mirrors the order's state into the view's activated flag, so state-dependent styling can
		// reflect it.
		setActivated(order.Activated);
	}
	private void initView() {
		// Read once, so every item's expiry is compared against the same moment.
		Calendar cal = Calendar.getInstance();

		inflate(getContext(), R.layout.layout_order, this);

		txtSection = (TextView) findViewById(R.id.order_section);
		txtTimer = (TextView) findViewById(R.id.order_timer);
		txtOperater = (TextView) findViewById(R.id.order_operater);
		txtLocation = (TextView) findViewById(R.id.order_table);

		if(showSection) {
			txtSection.setText(order.SectionName);
			txtSection.setVisibility(View.VISIBLE);
		}

		txtTimer.setText(getTime());
		txtOperater.setText(order.IssuedBy);

		// In landscape the region is prefixed to the location. When LocationName is null, the
		// workstation name is shown in both orientations.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(order.LocationName != null) txtLocation.setText(order.RegionName + " - " + order.LocationName);
			else txtLocation.setText(order.WorkstationName);
		}
		else {
			if (order.LocationName != null) txtLocation.setText(order.LocationName);
			else txtLocation.setText(order.WorkstationName);
		}

		lstItems = (LinearLayout) findViewById(R.id.order_items);

		// Stays true only if every item is completed or expired; an order with no items leaves it
		// true and turns the timer red.
		boolean all = true;

		for (OrderItem item : order.Items) {
			TextView t = new TextView(context);

			// The static font setting picks the text size; values other than 0, 1 and 2 keep the
			// TextView's default size.
			switch(SectionActivity.font) {
				case 0: t.setTextSize(12); break;
				case 1: t.setTextSize(18); break;
				case 2: t.setTextSize(24); break;
			}

			if (item.Type == 1) t.setText("----------------------------------------");
			else if (item.Type == 2) t.setText("   # " + item.Name);
			else if (item.Type == 3) t.setText(String.format("   ~ %s", item.Name));
			else t.setText(String.format("%.2f x %s", item.Quantity, item.Name));

			// Completed takes priority over expired, and an item with a null Expires counts as not
			// expired.
			if (item.Completed)
				t.setTextColor(getResources().getColor(android.R.color.darker_gray));
			else if(item.Expires != null && cal.getTimeInMillis() > item.Expires.getTime())
				t.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
			else
				all = false;

			lstItems.addView(t);
		}

		if (all) txtTimer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
	}

	private String getTime() {
		Calendar cal = Calendar.getInstance();

		// Requires order.Issued to be non-null.
		long diff = (cal.getTimeInMillis() - order.Issued.getTime());

		// Minutes are not wrapped into hours: a diff of 125000 ms gives min 2 and sec 5, shown as
		// "02:05", while 90 minutes shows as "90:00".
		int min = (int) (diff / (60 * 1000));
		int sec = (int) ((diff - min * 60 * 1000) / 1000);

		return String.format("%02d:%02d", min, sec);
	}
	/**
	 * Only the timer text is updated; item colours and the timer's colour stay as initView set
	 * them.
	 */
	public void refreshTime() {
		txtTimer.setText(getTime());
	}
}
