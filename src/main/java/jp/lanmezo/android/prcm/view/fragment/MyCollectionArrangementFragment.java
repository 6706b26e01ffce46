/*
 * Grid of my-collection pictures whose adapter is built with selection flags and whose selected
 * positions can be read, cleared and redrawn through this fragment.
 */
package jp.lanmezo.android.prcm.view.fragment;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.lanmezo.android.prcm.api.data.list.MyCollectionPicsResultV2;
import jp.lanmezo.android.prcm.view.fragment.pics.MyCollectionPicsGridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureAdapter;

/**
 * マイコレクションの並び替え画面用
 */
public class MyCollectionArrangementFragment extends MyCollectionPicsGridFragment {

	@Override
	public RecyclerView.Adapter createAdapter(MyCollectionPicsResultV2 data) {
		// Builds the adapter from getResultList() rather than the data parameter.
		return new GridPictureAdapter(getContext(), getResultList(), isNeedShowLikeButton(), false, true, this);
	}


	// 選択されたmyCollectionItemのPositionを削除する
	public void clearSelectedPositionList() {
		// Empties the same list that getSelectedImagePositionList returns.
		getPictureAdapter().getSelectedPositionList().clear();
	}

	public List<Integer> getSelectedImagePositionList() {
		return getPictureAdapter().getSelectedPositionList();
	}

	/**
	 * Call after changing the selection so the grid redraws.
	 */
	public void notifyDataSetChanged() {
		getPictureAdapter().notifyDataSetChanged();
	}
}
