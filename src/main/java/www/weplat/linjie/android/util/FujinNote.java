/*
 * Fetches nearby notes for one user id from a SOAP service and turns each returned row into a
 * LinjieNote. getNote sends the id under the key linjieNo, using the method and action given to
 * the constructor, on a new thread. When a response arrives, that thread passes it to
 * parseShuoshuoInfo, which replaces the linjieNotes field with a freshly built list. The handler
 * offers the same parsing path for a message whose what is 1. getNote returns before the thread
 * finishes, so its caller gets the list the field held at call time, not the parsed result.
 */
package www.weplat.linjie.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.LinjieNote;

public class FujinNote {
	
	private String method_SelectLinYouLinjieQT = "SelectLinYouLinjieQT";
	private String soapAction_SelectLinYouLinjieQT = "http://tempuri.org/"
			+ method_SelectLinYouLinjieQT;
	/**
	 * Replaced in the constructor by the caller's list; the list passed in is kept by reference,
	 * not copied.
	 */
	private List<LinjieNote> linjieNotes = new ArrayList<LinjieNote>();;
	Context context;
	/** 数据库操作 */
	private DBWrapper mDbWrapper;

	/**
	 * The no-argument Handler is bound to the looper of the thread that creates FujinNote. A
	 * message with what 1 must carry a SoapObject in obj, and parsing it replaces linjieNotes; any
	 * other what value is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SoapObject soapObject = (SoapObject) msg.obj;
				parseShuoshuoInfo(soapObject);
				

				break;
			default:
				break;
			}

		}

	};
	/**
	 * method and soapAction are passed straight to WebService.callWebService by getNote.
	 */
	String linjieid, method, table, soapAction;

	public FujinNote(String linjieid,List<LinjieNote> linjieNotes,Context context,String table,String method,String soapAction) {
		super();
		this.linjieid = linjieid;
		this.linjieNotes=linjieNotes;
		this.context = context;
		// The DBWrapper instance is obtained from the same context that is stored above.
		this.mDbWrapper = DBWrapper.getInstance(context);
		this.table = table;
		this.method = method;
		this.soapAction = soapAction;
	

	}

	public List<LinjieNote> getNote() {

		Map<String, Object> property = new HashMap<String, Object>();

		property.put("linjieNo", linjieid);

		// The network call runs off the calling thread, and linjieNotes is replaced only when the
		// response is non-null.
		new Thread() {

			public void run() {
				SoapObject soapObject = WebService.callWebService(method,
						property, soapAction);

				if (soapObject != null) {
					linjieNotes = parseShuoshuoInfo(soapObject);
				}

			}
		}.start();

		// This runs before the thread has finished, so the reference returned is the one held now;
		// the thread's later assignment does not change it.
		return linjieNotes;
	}

	/**
	 * 解析从网络上获取的数据，生成随笔列表
	 * 
	 * @param result
	 */
	public List<LinjieNote> parseShuoshuoInfo(SoapObject result) {
		// Any exception, such as a cast failure on an unexpected shape, is caught and logged, and
		// the notes parsed up to that point are still returned.
		try {
			// A new list on every call, so results never pile up and the caller's original list is
			// never appended to.
			linjieNotes = new ArrayList<LinjieNote>();
			System.out.println("解析附近数据");
			SoapObject linyou = (SoapObject) result
					.getProperty("SelectLinYouLinjieQTResult");
			// Rows sit under the result property, then its child at index 1, then that child's
			// first child, which holds one SoapObject per note.
			linyou = (SoapObject) linyou.getProperty(1);
			// When that child prints as anyType{}, nothing is read and the returned list stays
			// empty.
			if (!("anyType{}".equals(linyou.toString()))) {
				SoapObject soapObject = (SoapObject) linyou.getProperty(0);

				for (int i = 0; i < soapObject.getPropertyCount(); i++) {
					SoapObject linjietuiJian = (SoapObject) soapObject
							.getProperty(i);
					System.out.println(linjietuiJian.toString() + "  每一个");

					LinjieNote linjieNote = new LinjieNote();// 初始化数据
					List<String> imageurls = new ArrayList<String>();

					linjieNote.setId("" + linjietuiJian.getProperty("ID"));
					linjieNote.setLinjieno(""
							+ linjietuiJian.getProperty("LinJieNo"));
					linjieNote.setName("" + linjietuiJian.getProperty("Name"));
					linjieNote.setHeadimageurl(""
							+ linjietuiJian.getProperty("HeadImgUrl"));
					linjieNote.setContent(""
							+ linjietuiJian.getProperty("Content"));

					linjieNote.setJuli(""+linjietuiJian.getProperty("Juli"));
					
					// Only Content has the anyType{} text turned into ""; the other fields keep
					// whatever string form the property has.
					if ("anyType{}".equals(linjieNote.getContent())) {
						linjieNote.setContent("");
					}
					linjieNote.setCreatetime(""
							+ linjietuiJian.getProperty("CreateTime"));
					linjieNote.setPlno(""
							+ linjietuiJian.getProperty("PLCounts"));
					linjieNote.setDzno(""
							+ linjietuiJian.getProperty("DZCounts"));

					// Img1 to Img6 are added in order whenever the property exists, even if its
					// value is empty, so a note holds between 0 and 6 URLs.
					if (linjietuiJian.hasProperty("Img1")) {
						imageurls.add("" + linjietuiJian.getProperty("Img1"));
						System.out.println(linjietuiJian.getProperty("Img1")
								+ " 图片路径1");
					}
					if (linjietuiJian.hasProperty("Img2")) {
						imageurls.add("" + linjietuiJian.getProperty("Img2"));

						System.out.println(linjietuiJian.getProperty("Img2")
								+ "  图片路径2");
					}
					if (linjietuiJian.hasProperty("Img3")) {
						imageurls.add("" + linjietuiJian.getProperty("Img3"));
						System.out.println(linjietuiJian.getProperty("Img3")
								+ "  图片路径3");

					}
					if (linjietuiJian.hasProperty("Img4")) {
						imageurls.add("" + linjietuiJian.getProperty("Img4"));
						System.out.println(linjietuiJian.getProperty("Img4")
								+ "  图片路径4");
					}
					if (linjietuiJian.hasProperty("Img5")) {
						imageurls.add("" + linjietuiJian.getProperty("Img5"));
						System.out.println(linjietuiJian.getProperty("Img5")
								+ "  图片路径5");
					}
					if (linjietuiJian.hasProperty("Img6")) {
						imageurls.add("" + linjietuiJian.getProperty("Img6"));
						System.out.println(linjietuiJian.getProperty("Img6")
								+ "  图片路径6");
					}

					linjieNote.setImageurls(imageurls);

					// ZID, DID and CID are stored as strings in zfstate, dzstate and plstate.
					linjieNote.setZfstate(""
							+ linjietuiJian.getProperty("ZID"));
					linjieNote.setDzstate(""
							+ linjietuiJian.getProperty("DID"));
					linjieNote.setPlstate(""
							+ linjietuiJian.getProperty("CID"));

					linjieNotes.add(linjieNote);
				}

			}

		} catch (Exception e) {
			System.out.println("解析随笔异常" + e);
		}
		return linjieNotes;
	}

}
