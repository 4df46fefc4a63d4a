package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The code picker, started for a result: categories on the left, the codes of the chosen one on
 * the right, and a search field whose text lists the codes whose name or help matches it. A pick
 * returns RESULT_OK with the code in EXTRA_CODE.
 */
public class CodeSelector extends Activity
{
	/** The result extra holding the picked code (int). */
	public static final String EXTRA_CODE = "code";

	/** The folder of the state help pages under the help dir. */
	private static final String FEATURE_FILE = "state";

	Context context;
	private SelectItemAdapter itemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the adapters are made, because CodeItemAdapter reads owner.context.
		context = this;
		// init must run before filter, since getNames is null until then.
		CodeUtil.init(this);
		NameUtils.scanPlugins(this);
		HTMLView.unpackHelp(this);
		setContentView(R.layout.codeselect);

		itemAdapter = new SelectItemAdapter(this, (byte) 0);
		ListView itemList = (ListView) findViewById(R.id.items);
		itemList.setAdapter(itemAdapter);
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A greyed-out row gives no result and leaves the picker open.
				if (view.findViewById(R.id.text).isEnabled()) {
					// The row id is returned as the picked code.
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, (int) id));
					finish();
				}
			}
		});

		ListView categoryList = (ListView) findViewById(R.id.categories);
		categoryList.setAdapter(new CodeListAdapter(this));
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a category drops any search result, so that category's codes show.
				itemAdapter.categoryIndex = position;
				itemAdapter.items = null;
				itemAdapter.notifyDataSetChanged();
			}
		});

		((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString());
			}
		});
	}

	/** Lists the codes whose name, code names or help match the text; empty text shows the category again. */
	private void filter(String text) {
		// Empty text shows the current category again.
		if (text.length() == 0) {
			itemAdapter.items = null;
		} else {
			List found = new ArrayList();
			// The specs and names come from CodeUtil in the same order, so each name lines up with
			// its spec.
			ActionSpec.collectMatches(this, new FeatureFilter(text), FeatureType.FeatureState,
					CodeUtil.getNames(), FEATURE_FILE, CodeUtil.getSpecs(), true, found);
			List names = new ArrayList();
			for (Object o : found)
				names.add(((FeatureItem) o).name);
			itemAdapter.items = names;
		}
		itemAdapter.notifyDataSetChanged();
	}

	/** Code rows in plain text, category rows in bold; a selected row's views show as selected. */
	static void styleItem(boolean item, boolean selected, TextView name, ImageView icon) {
		// Only the weight tells code rows from category rows; their text colour is the same.
		name.setTypeface(null, item ? Typeface.NORMAL : Typeface.BOLD);
		name.setSelected(selected);
		icon.setSelected(selected);
	}

	/** A disabled row is greyed out and cannot be picked. */
	void setItemEnabled(TextView name, boolean enabled) {
		name.setEnabled(enabled);
	}
}
