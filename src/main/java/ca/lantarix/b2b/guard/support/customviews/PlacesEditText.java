/*
 * An autocomplete field that suggests addresses as the user types. Every text change restarts a
 * short delay; when it expires any running lookup is cancelled and a new one asks the Geocoder for
 * up to five matches, whose first address lines go to updateSuggestions to fill the adapter. The
 * pending runnable and current task are the state shared between these steps.
 */
package ca.lantarix.b2b.guard.support.customviews;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.util.AsyncRunner;
import ca.lantarix.b2b.guard.ui.SimpleTextWatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesEditText extends AppCompatAutoCompleteTextView {

    public final Geocoder geocoder;
    private final SuggestionAdapter adapter;
    private Runnable pendingSearch;
    @Nullable
    private AsyncRunner.Cancellable currentSearchTask;
    /**
     * Debounce delay in milliseconds; it is read each time a search is posted, so a change applies
     * from the next keystroke.
     */
    public long searchDelayMillis = 108;

    public PlacesEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        geocoder = new Geocoder(context, Locale.getDefault());
        adapter = new SuggestionAdapter(context);
        setAdapter(adapter);
        setupSearchWatcher();
    }

    private void setupSearchWatcher() {
        addTextChangedListener(new SimpleTextWatcher(query -> {
            // Dropping the earlier runnable means fast typing posts one search, for the text
            // present when typing pauses.
            if (pendingSearch != null) {
                removeCallbacks(pendingSearch);
                pendingSearch = null;
            }

            pendingSearch = () -> {
                if (currentSearchTask != null) {
                    currentSearchTask.cancel(true);
                }
                // geocodeAddresses is the work and updateSuggestions the result handler; the
                // returned handle is kept so the next search can cancel it.
                currentSearchTask = AsyncRunner.execute(() -> geocodeAddresses(query), this::updateSuggestions);
            };

            postDelayed(pendingSearch, searchDelayMillis);
        }));
    }

    /**
     * Copies the new names into the adapter and refreshes the dropdown; any error is printed, not
     * rethrown.
     */
    private void updateSuggestions(List<String> addresses) {
        try {
            adapter.replaceItems(addresses);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed lookup is printed and returns what was collected so far; an address without a first
     * line adds an empty string, and the returned list is never null.
     */
    private List<String> geocodeAddresses(String query) {
        final List<String> addresses = new ArrayList<>();
        try {
            final List<Address> geoResults = geocoder.getFromLocationName(query, 5);
            for (Address address : ListUtils.emptyIfNull(geoResults)) { // no match may give null
                String addressname = address.getAddressLine(0);
                addresses.add(StringUtils.nullToEmpty(addressname));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addresses;
    }

    /**
     * Keeps its own items list instead of ArrayAdapter's storage, which is why getItem and
     * getCount are overridden and why items must be set through replaceItems.
     */
    private static class SuggestionAdapter extends ArrayAdapter<String>
            implements Filterable {
        private List<String> items;

        public SuggestionAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            this.items = new ArrayList<>();
        }


        /**
         * The system calls getItem(int) to populate the contents of the list.
         */
        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        public void replaceItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public int getCount() {
            return items.size();
        }


        @NonNull
        @Override
        public Filter getFilter() {
            // No real filtering happens: a non-null constraint returns the whole current list, so
            // the geocoder's matches show unchanged; a null constraint gives zero results and the
            // data is marked invalid.
            return new Filter() {

                @Nullable
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint != null) {
                        results.values = items;
                        results.count = items.size();
                    }

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };

        }


    }
}
