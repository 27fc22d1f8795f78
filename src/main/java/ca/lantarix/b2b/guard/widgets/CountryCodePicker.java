/*
 * Full-screen dialog that lists countries with their phone codes, lets the user search them by
 * name prefix, reports the tapped country to a listener and closes. The constructor fills one
 * list, either from the given countries or by parsing a bundled JSON resource, and the adapter
 * holds that same list object. Typing in the SearchView posts a QueryRunnable after a 256 ms
 * pause, and it runs the adapter's Filter. That filter builds the matching list and swaps it into
 * the adapter in publishResults. show resets the search each time the dialog opens, and
 * findCountry always searches the full list, whatever filter is applied.
 */
package ca.lantarix.b2b.guard.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.RawIds;
import ca.lantarix.b2b.guard.StyleIds;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.model.Country;
import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CountryCodePicker {

    private static final String TAG = CountryCodePicker.class.getSimpleName();

    private final Dialog dialog;
    private final SearchView searchView;
    private TextView titleView;
    /**
     * The master list; the adapter keeps a reference to this same object, so it is filled in
     * place.
     */
    private final List<Country> countries = new ArrayList<>();

    private final Handler handler = new Handler();
    /**
     * Field initialisers run before the constructor body, so the adapter starts with this list
     * still empty. The constructor fills it and calls notifyDataSetChanged at the end.
     */
    private final CountryAdapter adapter = new CountryAdapter(countries, this);
    /**
     * One reusable runnable, so removing it from the handler cancels any pending search before a
     * new one is posted.
     */
    private final QueryRunnable searchRunnable = new QueryRunnable(adapter);

    public CountryCodePicker(Context context, CountryCodePicker.OnCountrySelectedListener listener, List<Country> countries) {
        // Null or empty input falls back to the bundled resource.
        if (countries != null && !countries.isEmpty()) {
            this.countries.addAll(countries);
        } else {
            this.countries.addAll(readCountriesData(context));
        }
        this.dialog = new Dialog(context, StyleIds.full_screen_dialog);
        this.dialog.setContentView(LayoutIds.dialog_country_code_picker);
        RecyclerView recyclerView = dialog.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayout.VERTICAL));
        adapter.setListener(listener);

        titleView = dialog.findViewById(ViewIds.tvTitle);
        searchView = dialog.findViewById(ViewIds.searchView);
        // Restores the title when the search field closes; returning false lets SearchView do its
        // default close handling.
        searchView.setOnCloseListener(() -> {
            titleView.setVisibility(View.VISIBLE);
            return false;
        });
        // Hides the title while the search field is expanded; INVISIBLE keeps its space in the
        // layout.
        searchView.setOnSearchClickListener(v -> titleView.setVisibility(View.INVISIBLE));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (query != null) {
                    // debounce filtering while the user is typing
                    handler.removeCallbacks(searchRunnable);
                    searchRunnable.setQuery(query);
                    // Example: typing 'c', 'a', 'n' quickly cancels the first two posts, so only
                    // 'can' is filtered, 256 ms after the last key.
                    handler.postDelayed(searchRunnable, 256L);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        // getWindow can return null, so the window is sized and given a transparent background
        // only when it exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the raw resource as UTF-8 in chunks of up to 1024 characters and parses the text with
     * Gson as a list of Country. The result then goes through ListUtils.sanitize. A null context
     * gives an empty list without reading anything. On a read error the exception is logged, and
     * parsing goes ahead with whatever text was read before it.
     */
    public static List<Country> readCountriesData(Context context) {
        if (context == null) {
            DebugLog.logInfo(TAG, "readCountriesData context is null");
            return Collections.emptyList();
        }

        String countriesJsonString = "";
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try (InputStream stream = context.getResources().openRawResource(RawIds.countrycodes)) {
            Reader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.logThrowable(TAG, e);
        } catch (IOException e) {
            DebugLog.logThrowable(TAG, e);
        }
        countriesJsonString = StringUtils.nullToEmpty(writer.toString());

        Gson gson = new Gson();
        TypeToken<List<Country>> token = new TypeToken<List<Country>>() {
        };
        // Gson returns null for empty input, so this value can be null before it reaches sanitize.
        List<Country> countries = gson.fromJson(countriesJsonString, token.getType());
        return ListUtils.sanitize(countries);
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    /**
     * Both the phone code and the name must match after trimming. The first such country in the
     * full list is returned, and null means no match.
     */
    public Country findCountry(String countryCode, String countryName) {
        for (Country country : countries) {
            if (StringUtils.equalsTrimmed(country.getPhoneCode(), countryCode)
                    && StringUtils.equalsTrimmed(country.getName(), countryName)) {
                return country;
            }
        }
        return null;
    }

    public void show() {
        // Runs after 128 ms. setQuery with submit true clears the text, and that clearing goes
        // through onQueryTextChange and the debounce, so the full list comes back. The search view
        // is then collapsed if it was left open.
        searchView.postDelayed(() -> {
            searchView.setQuery("", true);
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            }
        }, 128L);
        titleView.setVisibility(View.VISIBLE);
        this.dialog.show();
    }

    @FunctionalInterface
    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }

    private static class CountryViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        CountryViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(ViewIds.tvName);
        }
    }

    private static class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> implements Filterable {

        private OnCountrySelectedListener listener;

        private final List<Country> countries;
        /**
         * Points at the master list until a non-empty query produces a separate list.
         */
        private List<Country> filteredCountries;
        private final CountryCodePicker picker;

        public CountryAdapter(List<Country> countries, CountryCodePicker picker) {
            this.countries = countries;
            this.filteredCountries = countries;
            this.picker = picker;
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            final Country country = filteredCountries.get(position);
            // The name passes through StringUtils.toTitleCase, and the phone code is then added in
            // brackets, e.g. 'Name (+1)'.
            String countryName = StringUtils.toTitleCase(country.getName(), true, ' ').concat(" (").concat(country.getPhoneCode()).concat(")");
            holder.nameView.setText(countryName);
            // The listener runs before the dialog is dismissed; the dialog closes even when no
            // listener is set.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCountrySelected(country);
                }
                picker.dismiss();
            });
        }

        @Override
        public CountryCodePicker.CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.holder_country, parent, false));
        }

        public void setListener(OnCountrySelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return filteredCountries.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence s) {
                    // runs on the filter's thread: the list the adapter shows changes in publishResults only
                    List<Country> filteredCountries;
                    // An empty query hands back the master list itself rather than a copy.
                    if (s.length() < 1) {
                        filteredCountries = countries;
                    } else {
                        ArrayList<Country> tempCountries = new ArrayList<>();
                        // Matching is a case-insensitive prefix test on the trimmed name, so 'ca'
                        // matches 'Canada' but 'nada' does not.
                        String text = s.toString().toLowerCase().trim();
                        for (Country filteredCountry : countries) {
                            if (filteredCountry.getName().toLowerCase().trim().startsWith(text)) {
                                tempCountries.add(filteredCountry);
                            }
                        }
                        filteredCountries = tempCountries;
                    }

                    FilterResults results = new FilterResults();
                    results.values = filteredCountries;
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence s, FilterResults r) {
                    try {
                        // Both branches of performFiltering yield an ArrayList, so the cast holds.
                        // Any exception is swallowed and the previous list stays shown.
                        filteredCountries = (ArrayList<Country>) r.values;
                        notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            };
        }
    }

    /**
     * Non-static inner class; query holds the latest text, set just before the runnable is posted.
     */
    private class QueryRunnable implements Runnable {
        private CharSequence query;
        private final CountryAdapter adapter;

        QueryRunnable(CountryAdapter adapter) {
            this.adapter = adapter;
        }

        private void setQuery(CharSequence query) {
            this.query = query;
        }

        @Override
        public void run() {
            // getFilter builds a new Filter on every run.
            adapter.getFilter().filter(query);
        }
    }
}
