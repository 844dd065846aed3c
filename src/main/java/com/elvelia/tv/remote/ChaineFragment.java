/*
 * Shows the channels held by ChaineManager in a list, and refills it each time a "ChaineReady"
 * local broadcast arrives. Channel loading is started in onViewCreated, after the receiver is
 * registered. A tap builds an argument array of the key URL followed by the channel number's
 * digits, and hands it to sendHttpGet on the parent RemoteFragment. The fragment must therefore be
 * a child of RemoteFragment.
 */
package com.elvelia.tv.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvelia.tv.holder.ChaineViewHolder;
import com.elvelia.tv.manager.ChaineManager;
import com.elvelia.tv.manager.FreeConnectManager;
import com.elvelia.tv.manager.FreeboxRemote;
import com.elvelia.tv.manager.InAppMasterFragment;
import com.elvelia.tv.model.Chaine;
import com.elvelia.tv.view.R;

/**
 * The channel panel of the remote on large screens: a tap sends the channel's number to the
 * Freebox, digit by digit.
 */
public class ChaineFragment extends InAppMasterFragment {

	private ArrayAdapter<Chaine> chaineAdapter;

	/**
	 * Each broadcast clears the list before adding, so the list is replaced, not appended to. In
	 * ChaineFragmentTest the bundled list shows 5 rows, then the host list shows 6, not 11.
	 */
	private BroadcastReceiver chaineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			chaineAdapter.clear();
			chaineAdapter.addAll(ChaineManager.getInstance(getActivity()).getChaines());
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chaine_list, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The resource id is 0 because getView below inflates its own rows.
		chaineAdapter = new ArrayAdapter<Chaine>(getActivity(), 0) {
			@Override
			public View getView(final int position, View row, final ViewGroup parent) {
				// Only a new row is inflated and given a holder. Recycled rows reuse the holder
				// stored in their tag.
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.chaine_item, parent, false);
					row.setTag(new ChaineViewHolder(row));
				}
				final ChaineViewHolder holder = (ChaineViewHolder) row.getTag();
				final Chaine chaine = getItem(position);
				holder.getChaineName().setText(chaine.getNumero() + " " + chaine.getNom());
				// The logo name, for example "france2", is turned into a drawable id by
				// ChaineManager.getResourceId.
				holder.getChaineImage().setImageResource(ChaineManager.getInstance(getActivity()).getResourceId(chaine.getLogo()));
				return row;
			}
		};
		final ListView list = (ListView) view.findViewById(R.id.chaineList);
		list.setAdapter(chaineAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View row, final int position, final long id) {
				sendChaine(chaineAdapter.getItem(position));
			}
		});
		// Registering before loadChaines ensures that a "ChaineReady" sent during the load is not
		// missed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chaineReceiver, new IntentFilter("ChaineReady"));
		ChaineManager.getInstance(getActivity()).loadChaines();
	}

	/**
	 * The first argument is the key URL, then one argument per digit. For example, numero "14"
	 * gives {keyUrl, "1", "4"}, and the box receives "1" then "4". An empty numero sends only the
	 * URL.
	 */
	private void sendChaine(final Chaine chaine) {
		final String numero = chaine.getNumero();
		final String[] rcArgs = new String[numero.length() + 1];
		// The cast assumes the code checker is a FreeboxRemote.
		rcArgs[0] = ((FreeboxRemote) FreeConnectManager.getInstance(getActivity()).getCodeChecker()).getKeyUrl();
		for (int i = 0; i < numero.length(); i++) {
			rcArgs[i + 1] = numero.substring(i, i + 1);
		}
		((RemoteFragment) getParentFragment()).sendHttpGet(rcArgs);
	}

	@Override
	public void onDestroyView() {
		// This matches the registration in onViewCreated. A recreated view then has one receiver,
		// and the old adapter no longer receives updates.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chaineReceiver);
		super.onDestroyView();
	}
}
