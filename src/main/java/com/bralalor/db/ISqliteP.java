/*
 * Declares the lookup contract over a set of diagnostic definition tables. Each call takes a ty
 * string and, for single-row lookups, one key column such as a code, parameter name, technical
 * service, service id or group id. Most tables come in a pair of methods: one returns a single row
 * object from the po package, and the other returns every row for the given ty as a List. The
 * interface holds no state itself. init receives the Android Application, which an implementation
 * can use for its storage.
 */
package com.bralalor.db;

import android.app.Application;

import com.bralalor.db.po.TDtc;
import com.bralalor.db.po.TDtcDid;
import com.bralalor.db.po.TFreezeFrameDid;
import com.bralalor.db.po.TFreezeFrameSpec;
import com.bralalor.db.po.TFreezeFrameSvc;
import com.bralalor.db.po.TInfoDid;
import com.bralalor.db.po.TInfoSpec;
import com.bralalor.db.po.TInfoSvc;
import com.bralalor.db.po.TIocDid;
import com.bralalor.db.po.TIocGroup;
import com.bralalor.db.po.TParaDid;
import com.bralalor.db.po.TParaSpec;
import com.bralalor.db.po.TParaSvc;
import com.bralalor.db.po.TVci;

import java.util.List;

public interface ISqliteP {


    void init(Application application);

    /**
     * Single-row lookup of a TDtc by its code within the given ty. No list variant is declared for
     * this table.
     */
    public TDtc queryDtcByDtcCode(String ty,String dtcCode);

    /**
     * TDtcDid rows are looked up by byteType, and like TDtc they have no list variant.
     */
    public TDtcDid queryDtcDidByByteType(String ty,String byteType);

    public TFreezeFrameDid queryTFreezeFrameDid(String ty, String paraName);
    public List<TFreezeFrameDid> queryTFreezeFrameDidList(String ty);

    public TFreezeFrameSpec queryTFreezeFrameSpec(String ty, String technicalService);
    public List<TFreezeFrameSpec> queryTFreezeFrameSpecList(String ty);

    public TFreezeFrameSvc queryTFreezeFrameSvc(String ty, String serviceId);
    public List<TFreezeFrameSvc> queryTFreezeFrameSvcList(String ty);

    TInfoDid queryInfoDid(String ty, String paraName);
    List<TInfoDid> queryInfoDidList(String ty);

    public TInfoSpec queryInfoSpec(String ty, String technicalService);

    public List<TInfoSpec> queryInfoSpecList(String ty);

    TInfoSvc queryInfoSvc(String ty, String serviceId);

    public List<TInfoSvc> queryInfoSvcList(String ty);

    public TIocDid queryIocDid(String ty, String name);

    public List<TIocDid> queryIocDidList(String ty);
    /**
     * Overload that adds a groupid filter to the ty-wide list declared just above.
     */
    public List<TIocDid> queryIocDidList(String ty, String groupid);

    /**
     * There are two ways to reach a single TIocGroup: by its id here, or by name below.
     */
    public TIocGroup queryIocGroupById(String ty, String id);
    public TIocGroup queryIocGroup(String ty, String name);

    public List<TIocGroup> queryIocGroupList(String ty);

    public TParaDid queryParaDid(String ty, String paraName);

    public List<TParaDid> queryParaDidList(String ty);

    public TParaSpec queryParaSpec(String ty, String technicalService);

    public List<TParaSpec> queryParaSpecList(String ty);

    public TParaSvc queryParaSvc(String ty, String serviceId);

    public List<TParaSvc> queryParaSvcList(String ty);

    /**
     * TVci is fetched only by id within a ty, and no list variant is declared for it.
     */
    public TVci queryTVci(String ty, String id);

}
