/*
 * Shows a searchable list of countries in a RecyclerView and lets the user change the app's region
 * by tapping one. initialize must run first: it hooks the search field and fills the list from the
 * shared AppController.getCountries() list. Each keystroke rebuilds the adapter over a filtered
 * copy of that list, keeping names that start with the typed text. Tapping a row opens a dialog.
 * Its "Change" button clears every country's selected flag, stores the new id, notifies the
 * activity and saves the region, while "Local Publishers" opens a feed screen. The host activity
 * must implement OnListItemClickListener.
 */
package daltador.views;

import activities.AddContent;
import activities.AppController;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import daltador.main.AppHelper;

import java.util.ArrayList;

import model.Country;

/**
 * @class: CountrySelect
 * Custom class to represent the country select behavior of the app
 */
public class CountrySelect {
	Activity mActivity;
	RecyclerView mCountriesRecycler;
	RelativeLayout mCountriesListViewCont;
	EditText mSearchRegion;
	/**
	 * When true, row names use the grey colour meant for a light background; otherwise they are
	 * white.
	 */
	boolean mLightBcg;
	
	public CountrySelect(Activity activity, RecyclerView countriesRecycler, RelativeLayout countriesListViewCont, EditText searchRegion, boolean lightBcg) {
		this.mActivity = activity;
		this.mCountriesRecycler = countriesRecycler;
		this.mCountriesListViewCont = countriesListViewCont;
		this.mSearchRegion = searchRegion;
		this.mLightBcg = lightBcg;
	}

	private void hideKeyboard() {
		// With no search field there is no window token to pass, so nothing is hidden.
		if (mSearchRegion != null) {
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchRegion.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void initialize(){

		// The filtering listener never edits an adapter; it swaps in a new CountriesAdapter on
		// each text change.
		mSearchRegion.addTextChangedListener(new OnSearchRegionChange());

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
		mCountriesRecycler.setLayoutManager(linearLayoutManager);
		// The first adapter wraps the shared country list itself rather than a copy, so selected
		// flags changed on it show on the next bind.
		CountriesAdapter adapter = new CountriesAdapter(AppController.getCountries());
		mCountriesRecycler.setAdapter(adapter);

	}
	
	public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.ViewHolder> {
		private ArrayList<Country> mItemList;

		public class ViewHolder extends RecyclerView.ViewHolder {
			public TextView mText;
			public ImageView mImage;

			public ViewHolder(View v) {
				// Instantiate the Row views
				super(v);
				v.setLongClickable(false);
				mText = (TextView) v.findViewById(R.id.country_name);
				mImage = (ImageView) v.findViewById(R.id.country_flag);
			}
		}

		// Provide a suitable constructor (depends on the kind of dataset)
		public CountriesAdapter(ArrayList<Country> sectionList) {
			mItemList = sectionList;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public CountriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.countries_select_row, parent, false);

			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {

			String name = mItemList.get(position).getName();
			holder.mText.setText(name);

			holder.mText.setTextColor( mLightBcg ?
					mActivity.getResources().getColor( R.color.lightGrayOne ) :
					mActivity.getResources().getColor( R.color.white ) );

			String flagUrl = mItemList.get(position).getFlagUrl();
			// Spaces in the flag URL are percent-encoded before Glide loads it, e.g. "a b.png"
			// becomes "a%20b.png".
			Glide.with( mActivity )
					.load(flagUrl.replace( " ", "%20" ) )
					.into( holder.mImage );

			// Selected rows get a light yellow background; others are set to 0, fully transparent,
			// so a reused row view loses any earlier highlight.
			if ( mItemList.get( position ).getSelected() ){
				holder.itemView.setBackgroundColor( mActivity.getResources().getColor( R.color.yellowLight ) );
			}else {
				holder.itemView.setBackgroundColor( 0 );
			}

			// A new listener per bind captures this row's country and its position within the
			// current list, which may be a filtered one.
			holder.itemView.setOnClickListener( new OnItemClickListener( mItemList.get( position ), position ) );

		}

		// Return the dataset size (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return mItemList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * View type equals position, so every row has its own type and a holder is only reused for
		 * the same position.
		 */
		@Override
		public int getItemViewType( int position ) {
			return position;
		}
	}

	private class OnItemClickListener implements View.OnClickListener {
		Country mCountry;
		int mPosition;

		public OnItemClickListener ( Country country, int position ) {
			this.mCountry = country;
			this.mPosition = position;
		}

		@Override
		public void onClick ( View v ) {

			AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
			View view = LayoutInflater.from ( mActivity )
					.inflate( R.layout.textview_prompt, null );
			builder.setView( view );

			TextView viewTitle = ( TextView ) view.findViewById( R.id.alertTitle );
			viewTitle.setText( Html.fromHtml( "Change region to <b>" + mCountry.getName() + "</b>" ) );

			TextView viewMessage = ( TextView ) view.findViewById( R.id.alertMessage );

			// True when the country has a non-empty Google News edition code; otherwise both the
			// dialog text and the saved region fall back to the United States.
			final boolean gNewsUSRegion = !mCountry.getGoogleNewsEditionCode().toUpperCase().equals( "" );

			String message = ( gNewsUSRegion ) ?
					"Changing the region will change your default Google News feeds to <b>"
							+ mCountry.getName()
							+ "</b>. Please note that you can find more local feeds for <b>"
							+ mCountry.getName()
							+ "</b> in the New Feed menu, under Local Publishers."

								: "Changing the region will change your default Google News feeds to <b>" +
								"United States</b>, as local Google News feeds for " + mCountry.getName() +
								" are not available. Please note that you can find local feeds for <b>" +
								mCountry.getName() + "</b> in the New Feed menu under Local Publishers.";

			viewMessage.setText( Html.fromHtml( message ) );

			builder.setPositiveButton( "Change", new DialogInterface.OnClickListener () {

				@Override
				public void onClick ( DialogInterface dialog, int id ) {

					AppController.logUserAction( "Select country" );

					// The progress bar is looked up in the activity's layout, so that layout must
					// contain R.id.progressBarSmooth.
					SmoothProgressBar progressBar = (SmoothProgressBar) mActivity.findViewById(R.id.progressBarSmooth);
					AppHelper.initializeProgressBar( mActivity.getResources(), progressBar, mActivity );
					progressBar.setVisibility( View.VISIBLE );

					// Clears the selected flag on every country in the shared list, not just the
					// filtered rows, before the new id is stored.
					for ( int index = 0; AppController.getCountries().size() > index; index++ ) {
						AppController.getCountries().get( index ).setSelected( false );
					}

					// After storing the id, the activity is cast to OnListItemClickListener; an
					// activity that does not implement it throws ClassCastException here.
					AppController.setUserCountryId( mCountry.getId() );

					( ( OnListItemClickListener ) mActivity ).onItemClicked( mCountry, mPosition );

					mCountriesListViewCont.setVisibility( View.GONE );
					
					// Example: an edition code of "gb" is saved as "GB", while a country with an
					// empty code is saved as "US".
					String regionCode = ( gNewsUSRegion ) ? mCountry.getGoogleNewsEditionCode().toUpperCase() : "US";

					AppController.saveUserRegion ( mActivity, true, progressBar, regionCode );

				}
			});

			// This button only stores the country id and opens AddContent with openingOption 11;
			// no region is saved and the list container stays visible.
			builder.setNegativeButton( "Local Publishers", new DialogInterface.OnClickListener () {

				@Override
				public void onClick ( DialogInterface dialog, int id ) {

					AppController.setUserCountryId( mCountry.getId() );

					Intent intent = new Intent(mActivity, AddContent.class);
					intent.putExtra("openingOption", 11);
					mActivity.startActivity(intent);

				}
			});

			builder.setNeutralButton( "Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {}

			});

			AlertDialog alert = builder.create();
			alert.show();

			// The dialog's buttons exist only after show(), so they are recoloured afterwards.
			Button aboutPositive = alert.getButton( AlertDialog.BUTTON_NEGATIVE );
			aboutPositive.setTextColor( mActivity.getResources().getColor( R.color.alert_btn_color ) );

			Button aboutNegative = alert.getButton( AlertDialog.BUTTON_POSITIVE );
			aboutNegative.setTextColor( mActivity.getResources().getColor( R.color.alert_btn_color ) );

			Button aboutNeutral = alert.getButton( AlertDialog.BUTTON_NEUTRAL );
			aboutNeutral.setTextColor( mActivity.getResources().getColor( R.color.alert_btn_color ) );

			// Hides the soft keyboard opened for the search field once the dialog is showing.
			hideKeyboard();
		}
	}

	public interface OnListItemClickListener {
		void onItemClicked ( Country country, int position );
	}

	private class OnSearchRegionChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
									  int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start,
								  int before, int count) {

			// Matching is a case-insensitive name prefix: "ca" keeps "Canada" but not "Africa",
			// and an empty query keeps every country.
			ArrayList<Country> countryList = AppController.getCountries();
			ArrayList<Country> filteredCountryList = new ArrayList<>();
			for ( int index = 0; countryList.size() > index; index++ ){
				if ( countryList.get( index ).getName().toLowerCase()
						.startsWith( s.toString().toLowerCase() ) ){
					filteredCountryList.add( countryList.get( index ) );
				}
			}

			// With no match the previous adapter stays in place, so the list keeps the last
			// non-empty result instead of going blank.
			if ( filteredCountryList.size() == 0 ){
				return;
			}

			CountriesAdapter adapter = new CountriesAdapter( filteredCountryList );
			mCountriesRecycler.setAdapter( adapter );
		}
	}
	
}
