/*
 * Shows a list of categories fetched through DataProvider, lets the user drag rows into a new
 * order, toggle a favorite flag per row, and open a category page in a web view. onCreate builds
 * the shared list and adapter, onCreateView attaches the adapter and starts the request, and the
 * request listener fills the list, applies the saved order and refreshes the adapter. A drop
 * rewrites the list and stores the id order in AppPreferences, which the next load reads back. The
 * favorite toggle changes the item at once and inverts it again if the server call fails.
 */
package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.CategoriesAdapter;
import de.tordenex.androidhd.model.CategoryItem;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.DataProvider.OnRequestListener;
import de.tordenex.androidhd.sync.JsonParser;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The fragment itself is handed to CategoriesAdapter as a click listener, so onClick handles the
 * favorite toggle for row views.
 */
public class CategoriesFragment extends SherlockBaseListFragment implements OnClickListener {

    static final String TAG = CategoriesFragment.class.getSimpleName();
    private Activity activity;
    private GlobalVars appState;
    private AppPreferences appPrefs;
    private AQuery aq;
    private DataProvider dataProvider;

    /**
     * The adapter wraps this same list, so every change below mutates it in place and then calls
     * notifyDataSetChanged.
     */
    ArrayList<CategoryItem> list;
    CategoriesAdapter listAdapter;

    public CategoriesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained: the activity, adapter and requests below belong to the activity that
        // created this fragment, and a rotation creates the fragment anew.
        setRetainInstance(false);

        activity = getActivity();
        activity.setTitle("Kategorien");
        appState = (GlobalVars) activity.getApplicationContext();
        appPrefs = new AppPreferences(activity);
        aq = new AQuery(activity);
        dataProvider = new DataProvider(activity);

        list = new ArrayList<CategoryItem>();
        listAdapter = new CategoriesAdapter(activity, list, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_text, container, false);
        setListAdapter(listAdapter);
        // A request starts each time the view is created; the result listener clears the list
        // first, so repeated loads do not stack entries.
        dataProvider.getCategories(categoriesOnRequestListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setDropListener exists only on DragSortListView, so the layout's list must be that
        // widget or the cast in getListView fails.
        getListView().setDropListener(onDrop);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        LOG.v(TAG, "Click position:" + position);
        // Only a HomeActivity host can switch content; in any other activity a row click does
        // nothing beyond logging.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).fragmentsManager.switchContentToWebView(appState.getBaseUrl()
                    + "android_xl/brochures/category?id=" + list.get(position).categoryId);
        }

    }

    private final DropListener onDrop = new DropListener() {
        @Override
        public void drop(int from, int to) {
            // Equal positions change nothing, so the list is not redrawn and the order is not
            // saved again.
            if (from == to) return;
            LOG.v(TAG, "from: " + from + "to:" + to);
            // The item is removed before insertion, so to is an index into the shortened list;
            // from 0 to 2 on [A,B,C,D] gives [B,C,D] and then [B,C,A,D].
            CategoryItem toMove = list.get(from);
            list.remove(toMove);
            list.add(to, toMove);
            listAdapter.notifyDataSetChanged();
            saveListOrderToPreferences();
        }
    };

    /**
     * Stores every id in current display order, replacing the whole saved order;
     * reorderListAsSavedInPreferences reads it back after the next load.
     */
    final void saveListOrderToPreferences() {
        if (list == null) {
            LOG.e(TAG, "saveListOrderToPreferences error - list == null");
            return;
        }
        int newSize = list.size();
        int[] orderedIds = new int[newSize];
        for (int i = 0; i < newSize; i++) {
            orderedIds[i] = list.get(i).categoryId;
        }

        boolean result = appPrefs.setCategoriesOrder(orderedIds);
        LOG.v(TAG, " saveListOrderToPreferences result = " + result);

    }
    /**
     * Applies the saved id order only when it has as many entries as the freshly loaded list.
     * Otherwise the server order is kept. Categories whose ids are not in the saved order follow
     * the ordered ones in server order.
     */
    final void reorderListAsSavedInPreferences() {
        final int[] orderIdsArray = appPrefs.getCategoriesOrder();
        final int listSize = list.size();
        ArrayList<CategoryItem> orderedList = new ArrayList<CategoryItem>();
        if (orderIdsArray == null) {
            LOG.e(TAG, "reorderListAsSavedInPreferences error - orderMap == null");
            return;
        } else if (orderIdsArray.length != list.size()) {
            // saved order does not match the current list
            return;
        }
        int aktId;
        // For each saved id, the first list item with that id is taken; ids no longer on the list
        // are skipped.
        for (int i = 0; i < orderIdsArray.length; i++) {
            aktId = orderIdsArray[i];
            for (int j = 0; j < listSize; j++) {
                if (aktId == list.get(j).categoryId) {
                    orderedList.add(list.get(j));
                    break;
                }
            }
        }
        if (orderedList != null) {
            // Example: list [A1,B2,C3] with saved order [3,1,9] gives orderedList [C,A]; removeAll
            // leaves [B], which is appended, so the list becomes [C,A,B].
            list.removeAll(orderedList);
            orderedList.addAll(list);
            list.clear();
            list.addAll(orderedList);
        }
    }

    private final OnRequestListener categoriesOnRequestListener = new OnRequestListener() {
        @Override
        public boolean onResult(JSONObject jo, Object params) {
            list.clear();
            // The success flag is returned only after reordering and refreshing, so a failed parse
            // still shows whatever was parsed.
            final boolean success = JsonParser.parseCategories(jo.toString(), list);
            reorderListAsSavedInPreferences();
            listAdapter.notifyDataSetChanged();
            return success;
        }

        @Override
        public void onError(AjaxStatus status, ErrorType type, AQCallback<JSONObject> callback) {
            // Only a missing connection offers a retry with the pending callback; other errors
            // just show an alert.
            if (ErrorType.NO_INTERNET == type) {
                ajaxCallbackRetryDialog(callback, getString(R.string.error_nocategory),
                        getString(R.string.retory_ajaxcallback));
            } else {
                alert(getString(R.string.error_nocategory), getString(R.string.error_loading_service));
            }
        }
    };

    @Override
    public DragSortListView getListView() {
        return (DragSortListView) super.getListView();
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked child view back to its row; a view outside the list yields
        // INVALID_POSITION and is ignored.
        final int positionForView = getListView().getPositionForView(v);
        if (positionForView != AdapterView.INVALID_POSITION) {
            final CategoryItem item = list.get(positionForView);
            // The flag is flipped before the request, and the new value is what gets sent to the
            // server.
            item.isFavorite = !item.isFavorite;
            listAdapter.notifyDataSetChanged();
            dataProvider.setFavoriteCategory(new DataProvider.OnRequestListener() {

                @Override
                public boolean onResult(JSONObject jo, Object params) {
                    return true;
                }

                @Override
                public void onError(AjaxStatus status, ErrorType type, AQCallback<JSONObject> callback) {
                    // On failure the item at the captured position gets the inverse of the toggled
                    // value, undoing the change shown to the user.
                    list.get(positionForView).isFavorite = !item.isFavorite;
                    listAdapter.notifyDataSetChanged();
                    ajaxCallbackRetryDialog(callback, getString(R.string.error_nocategory),
                            getString(R.string.retory_ajaxcallback));
                }
            }, item.categoryId, item.isFavorite);
        }
    }
}
