/*
 * Lists the members of one group, whose id arrives as the "GroupsId" extra. initViews starts a
 * worker thread that calls the selectGroupMembers web method for that id and hands the reply to
 * handler. handler runs on the main thread and passes the reply to getShuocomment, which turns
 * each member element into a Grouppeoples entry in grouplist and binds a QunchengyuanAdapter over
 * it to the refresh list. The item listeners only log a freshly built row view.
 */
package www.weplat.linjie.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.QunchengyuanAdapter;
import www.weplat.linjie.android.entity.Grouppeoples;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class QunchengyuanActivity extends Activity implements
        AdapterView.OnItemClickListener, MoMoRefreshListView.OnCancelListener {
    Context context=null;

	private MoMoRefreshListView mMmrlvList;
    public String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_nearbypeople);
        context=this;
		initViews();
	}

	private void initViews() {
        // The fetch starts before mMmrlvList is looked up. This works because handler was created
        // on the main thread, so its message cannot be handled until onCreate has returned and the
        // list view is set.
        groupId = getIntent().getStringExtra(
                "GroupsId");
        getgruoppeople();
		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
		mMmrlvList.setOnItemClickListener(this);
        mMmrlvList.setOnItemLongClickListener(new Onitemclick());
        mMmrlvList.setOnItemClickListener(new Onitemclicker());
	}

    // 查询群成员
    private final String METHOD_NAME_SelectFriend = "selectGroupMembers";
    private final String SOAP_ACTION_SelectFriend = "http://tempuri.org/selectGroupMembers";
    private void getgruoppeople() {
        // The map is read by the worker thread; GroupID is the parameter name the web method is
        // called with.
        Map<String, Object> s = new HashMap<String, Object>();
        s.put("GroupID", groupId);

        new Thread() {
            public void run() {
                SoapObject soapObject = WebService.callWebService(
                        METHOD_NAME_SelectFriend, s, SOAP_ACTION_SelectFriend);
                Message msg = new Message();
                msg.obj = soapObject;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Entries are appended on each parse and never removed, so a second reply would add its
     * members after the first reply's members.
     */
    List<Grouppeoples>  grouplist = new ArrayList<Grouppeoples>();
	@Override
	public void onCancel() {

	}

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SoapObject result = (SoapObject) msg.obj;
            if (result != null) {

                getShuocomment(result);

                QunchengyuanAdapter mAdapter = new QunchengyuanAdapter(context, grouplist);
                mMmrlvList.setAdapter(mAdapter);
            }
        }
    };
    private Grouppeoples gruop;
    protected String LiejieNo;
    /**
     * Reads selectGroupMembersResult, its child at index 1, and that child's index 0, whose
     * children are the members. String fields are built with "" + value, so a null property
     * becomes the text null, and a Signature whose string form is anyType{} is stored as an empty
     * string. When the index-1 child is anyType{}, no members are added and the adapter is bound
     * to whatever grouplist already holds.
     */
    public void getShuocomment(SoapObject soapObject) {
        SoapObject namesResult = (SoapObject) soapObject
                .getProperty("selectGroupMembersResult");
        SoapObject stringObject = (SoapObject) namesResult.getProperty(1);
        if (!"anyType{}".equals(stringObject.toString())) {
            SoapObject xiaoziSoapObject = (SoapObject)stringObject.getProperty(0);
            for (int i = 0; i < xiaoziSoapObject.getPropertyCount(); i++) {
                SoapObject soapObject3 = (SoapObject) (xiaoziSoapObject).getProperty(i);
                gruop = new Grouppeoples();
                gruop.setName("" + soapObject3.getProperty("Name"));
                gruop.setLinjieid("" + soapObject3.getProperty("LinJieNo"));
                gruop.setUserID("" + soapObject3.getProperty("UserID"));
                gruop.setHeadimageurl("" + soapObject3.getProperty("HeadImgUrl"));
                gruop.setLinjieid("" + soapObject3.getProperty("LinJieNo"));
                if (!"anyType{}"
                        .equals(soapObject3.getProperty("Signature")
                                .toString())) {
                    gruop.setSignature(soapObject3
                            .getProperty("Signature").toString());
                } else {
                    gruop.setSignature("");
                }

                grouplist.add(gruop);

            }
        }
        // gruop keeps the last member parsed, so this logs only that member's image url.
        if (gruop != null) {
            System.out.println("grouplist=="+gruop.getHeadimageurl());
        }
        QunchengyuanAdapter mAdapter = new QunchengyuanAdapter(context, grouplist);
        mMmrlvList.setAdapter(mAdapter);

    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        View  mqView = arg0.getAdapter().getView(arg2, null, null);
        System.out.println(mqView + "linyoufragment  onItemClick");
    }


    /**
     * Returning false leaves the long press unconsumed, so the list may also deliver a click to
     * Onitemclicker.
     */
    class Onitemclick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            View mqView = parent.getAdapter().getView(position, null, null);
            System.out.println(mqView + "linyoufragment  onItemClick");
            return false;
        }
    }

    class Onitemclicker implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            View mqView = parent.getAdapter().getView(position, null, null);
            System.out.println(mqView + "linyoufragment  Onitemclicker");
        }
    }

}
