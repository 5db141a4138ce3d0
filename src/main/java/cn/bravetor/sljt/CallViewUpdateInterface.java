package cn.bravetor.sljt;

import com.alipay.mobile.artvc.client.ARTVCView;

/**
 * The call screen as FloatVideoWindowService sees it. tipTextSetHidden comes on the main thread, the others on the
 * engine's event thread.
 */
public interface CallViewUpdateInterface {
    void tipTextSetHidden(boolean hidden);

    void stopCall();

    void remoteViewDidUpdate(ARTVCView view);

    void localViewDidUpdate(ARTVCView view);
}
