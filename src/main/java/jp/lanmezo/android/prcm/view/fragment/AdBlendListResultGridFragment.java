/*
 * Builds a grid fragment whose adapter is always wrapped in a BlendAdAdapter, so ad cells are
 * mixed in among the subclass's items. On first creation it queues a high-priority channel task to
 * fetch the blend-ad status. On recreation it reuses the status saved in the bundle. The task's
 * success or error callback stores a status and invalidates the adapter so the grid redraws. Grid
 * clicks are converted from adapter positions to item positions before subclasses see them.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import jp.lanmezo.android.prcm.adapter.BlendAdAdapter;
import jp.lanmezo.android.prcm.api.AdApi;
import jp.lanmezo.android.prcm.api.data.HasIdDataResultInterface;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * 広告付きのListResultデータのグリッド表示フラグメント
 * <p/>
 * このクラスは、広告が内部に組み込まれている {@link BlendAdAdapter ブレンド広告アダプタ} を使います。<br>
 * ブレンド広告アダプタを上書きはできません。
 * <p/>
 * {@link #onGridItemClick(View, int, long)} はブレンド広告アダプタから広告が除去された後のポジションが渡されます。<br>
 * <p/>
 * ブレンド広告はAPIデータを取得して都度生成されます。
 */
public abstract class AdBlendListResultGridFragment<ObjectType extends HasIdDataResultInterface, ResultType extends ListResultV2<ObjectType, ?>>
        extends ListResultGridFragment<ObjectType, ResultType>
        implements BlendAdAdapter.BlendAdAdapterInterface {
    /**
     * Bundle key used by onSaveInstanceState to write blendAdStatus and by onCreate to read it
     * back.
     */
    private static final String SAVE_KEY_BLEND_AD_STATUS = "blendAdStatus";
    /**
     * Stays null until restored or fetched; both task callbacks assign it, with onError
     * substituting generateDefaultBlendAdStatus().
     */
    private BlendAdStatus blendAdStatus = null;
    /**
     * Created once per fragment in the constructor and queued from onCreate only when no status is
     * available yet.
     */
    private final ChannelTask<BlendAdStatus> blendAdStatusChannelTask;

    /**
     * コンストラクタ
     */
    public AdBlendListResultGridFragment() {
        super();
        this.blendAdStatusChannelTask = new ChannelTaskBlendAdStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保存された値があったらそれを使う
        if (savedInstanceState != null) {
            // A null status saved before the earlier fetch finished comes back as null here, so
            // the fetch below is queued again.
            blendAdStatus = savedInstanceState.getParcelable(SAVE_KEY_BLEND_AD_STATUS);

        } else {
            //ブレンド状態を取得
            blendAdStatus = getBlendAdStatus();
        }

        // Only a missing status triggers the request; a restored or already-known status skips the
        // network call entirely.
        if (blendAdStatus == null) {
            //ブレンド状態の取得、結果や読み込みに失敗した場合は何もしないステータスを自動生成する。
            Channel
                    .getApiRequestChannel()
                    .putRequest(blendAdStatusChannelTask, Channel.Priority.HIGH);
        }
    }

    /**
     * adapterを生成
     * <p/>
     * 自動的にブレンド広告アダプタにラップをするBaseAdapterを下位クラスに提供
     *
     * @param savedInstanceState 結果データ
     * @return 自動的にブレンド広告アダプタにラップをするBaseAdapter
     */
    protected abstract BaseAdapter onCreateBaseAdapter(ResultType savedInstanceState);

    /**
     * adapterを生成
     * <p/>
     * 自動的にブレンド広告アダプタにラップをするBaseAdapterを下位クラスに提供
     *
     * @param savedInstanceState 保存された値
     * @return 自動的にブレンド広告アダプタにラップをするBaseAdapter
     */
    protected BaseAdapter onCreateBaseAdapter(Bundle savedInstanceState) {
        // Default implementation reuses the superclass's Bundle-based factory; the final
        // onCreateAdapter(Bundle) still wraps whatever comes back.
        return super.onCreateAdapter(savedInstanceState);
    }

    /**
     * adapterを生成
     * <p/>
     * 事前にadapterをラップし、画像が並ぶなかに広告グリッドが賄うような形式になるようにする
     *
     * @param baseAdapter ラップされる前のアダプタ
     * @return ラップ後のアダプタ
     */
    protected BlendAdAdapter onCreateBlendAdAdapter(BaseAdapter baseAdapter) {
        // Subclasses can override this method to change placement options; the values here are
        // ratio 10, repeating placement and a fixed default ad name.
        BlendAdAdapter.BlendAdOptions options = new BlendAdAdapter.BlendAdOptions();
        options.ratio = 10;
        options.repeat = true;
        options.defaultAdName = "Nend";
        return new BlendAdAdapter(this, baseAdapter, options);
    }

    @Override
    protected final BaseAdapter onCreateAdapter(ResultType savedInstanceState) {
        // A subclass that already returns a BlendAdAdapter gets it used as is, which prevents
        // double wrapping. Any other adapter is wrapped via onCreateBlendAdAdapter.
        BaseAdapter out = this.onCreateBaseAdapter(savedInstanceState);
        if (!(out instanceof BlendAdAdapter)) {
            out = this.onCreateBlendAdAdapter(out);
        }
        return out;
    }

    @Override
    protected final BaseAdapter onCreateAdapter(Bundle savedInstanceState) {
        // Same wrapping rule as the ResultType overload. Because both overloads are final,
        // subclasses cannot hand the grid an unwrapped adapter.
        BaseAdapter out = this.onCreateBaseAdapter(savedInstanceState);
        if (!(out instanceof BlendAdAdapter)) {
            out = this.onCreateBlendAdAdapter(out);
        }
        return out;
    }

    /**
     * ステートを保存
     * <p/>
     * <br/>- {@link #SAVE_KEY_BLEND_AD_STATUS}
     *
     * @param outState ステートを保存するバンドル
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base state is saved first. The status is stored even when it is still null, which
        // makes the restored fragment fetch again.
        super.onSaveInstanceState(outState);

        //ブレンド広告の状態を保存
        outState.putParcelable(SAVE_KEY_BLEND_AD_STATUS, blendAdStatus);
    }

    /**
     * 選択したアイテムをもとに処理
     * <p/>
     * この署名のメソッドはオーバーライドを出来ない。<br>
     * 画像アイテムの処理は {@link #onGridImageItemClick(View, int, long)} をoverrideする。
     *
     * @param v ビュー
     * @param position ポジション
     * @param id ID
     */
    @Override
    protected final void onGridItemClick(View v, int position, long id) {
        // The cast expects the body adapter to be the one built by onCreateAdapter.
        // calcImagePageNo removes the ad slots from the clicked position, so subclasses receive an
        // index usable with the wrapped adapter's items.
        BlendAdAdapter adapter = (BlendAdAdapter)this.getBodyAdapter();

        //実際のposition
        onGridImageItemClick(v, adapter.calcImagePageNo(position), id);
    }

    /**
     * 画像アイテムがクリックされた時の処理
     *
     * @param v ビュー
     * @param position 画像ページNoのposition（adapter.getItem(position)のpositionに対応）
     * @param id ID
     */
    protected void onGridImageItemClick(View v, int position, long id) {
        // By default the converted item position is forwarded to the superclass's click handling.
        super.onGridItemClick(v, position, id);
    }

    /**
     * デフォルトのブレンド広告の状態を生成
     *
     * @return 何もしないブレンド状態
     */
    protected BlendAdStatus generateDefaultBlendAdStatus() {
        // Fallback installed by onError so the adapter has a status to work with after a failed
        // fetch; subclasses may override it.
        return new BlendAdStatus(0, "empty", null);
    }

    /**
     * ブレンド広告を表示する為のステータスを取得するタスク
     */
    private class ChannelTaskBlendAdStatus extends ChannelTask<BlendAdStatus> {

        @Override
        public BlendAdStatus doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The status is requested with the API key, the simple class name of the hosting
            // context, and two fixed placement strings.
            return AdApi
                    .blendAdStatus(
                            getApiAccessKey(),
                            getContext().getClass().getSimpleName(),
                            "grid_blend",
                            "AdGeneration");
        }

        @Override
        public void onFinish(final BlendAdStatus result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);

            // The fetched result replaces the current status; invalidating the adapter makes the
            // grid rebuild its cells with it.
            blendAdStatus = result;

            getAdapter().notifyDataSetInvalidated();
        }

        @Override
        public void onError(Exception ex) {
            super.onError(ex);

            //ブレンド状態の結果や読み込みに失敗した場合は何もしないステータスを自動生成する。
            blendAdStatus = generateDefaultBlendAdStatus();

            // After a failure the grid still gets a usable status and is redrawn, rather than
            // waiting on a status that will not arrive.
            getAdapter().notifyDataSetInvalidated();
        }

        @Override
        public String getKey() {
            // A constant key that is the same for every instance of every subclass.
            return "AdBlendPicsGridFragment.BlendAdStatus.load";
        }
    }
}
