/*
 * Asks the MoreLinjieQTO service for up to 20 more notes of a given type, excluding the notes the
 * caller already holds, and appends the new notes to that same list. getMoreNote sends the held
 * note ids as a comma-separated string and starts a background thread for the call. The thread
 * parses the response with parseShuoshuoInfo1, which adds rows to the caller's list and returns
 * that list, so mylinjieNotes and linjieNotes end up as the same object. The caller's list is
 * therefore modified on a background thread after getMoreNote has already returned.
 */
package www.weplat.linjie.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.entity.LinjieNote;

/**
 * 获取更多随笔
 */
public class GetMoreLinjieNote {

	private String method_MoreLinjieQTO = "MoreLinjieQTO";
	private String soapAction_MoreLinjieQTO = "http://tempuri.org/"
			+ method_MoreLinjieQTO;
	/**
	 * Starts empty; the background thread assigns it the caller's list once parsing succeeds.
	 */
	List<LinjieNote> mylinjieNotes = new ArrayList<LinjieNote>();

	/**
	 * The caller's list: it supplies the ids to exclude and receives the appended notes.
	 */
	List<LinjieNote> linjieNotes;
	String linjieno, type;
	private String mLinjieString;

	public GetMoreLinjieNote(String linjieno, String type,
			List<LinjieNote> linjieNotes) {
		super();
		this.linjieno = linjieno;
		this.type = type;
		this.linjieNotes = linjieNotes;

	}

	/**
	 * Joins note ids with commas: ids 12, 15 and 20 give "12,15,20", and an empty list gives "".
	 * The result is also stored in mLinjieString.
	 */
	private String getLinjieNoString(List<LinjieNote> linjieNotes) {
		StringBuffer buffer = new StringBuffer();
		mLinjieString = null;

		for (int i = 0; i < linjieNotes.size(); i++) {
			buffer.append(linjieNotes.get(i).getId() + ",");
		}

		// 去掉末尾的逗号
		if (buffer.length() > 0) {
			// Runs only when at least one id was appended, which drops the trailing comma.
			buffer.deleteCharAt(buffer.length() - 1);
		}
		mLinjieString = buffer + "";
		return mLinjieString;
	}

	public List<LinjieNote> getMoreNote() {

		Map<String, Object> property = new HashMap<String, Object>();
		property.put("LinjieNo", linjieno);
		// The count is sent as the string "20", not as a number.
		property.put("LinjieNum", "20"); // 获取20条数据
		property.put("LinjieQType", type);
		// Computed on the calling thread before the request starts, so it reflects the list as it
		// is at call time.
		property.put("sLinjieNo", getLinjieNoString(linjieNotes));
		new Thread() {

			public void run() {
				SoapObject soapObject = WebService.callWebService(
						method_MoreLinjieQTO, property, soapAction_MoreLinjieQTO);
				System.out.println("随笔" + soapObject);
				// Catches parse failures; rows already appended before the failure stay in the
				// caller's list.
				try {
					if (soapObject != null) {
						mylinjieNotes = parseShuoshuoInfo1(soapObject);
						for (int i = 0; i < mylinjieNotes.size(); i++) {
							System.out.println("每一个随笔信息gggg"
									+ mylinjieNotes.get(i).toString());
						}
					}
				} catch (Exception e) {
					System.out.println("更多随笔" + e);
				}
			}

		}.start();

		// Returns before the request completes, so the first call on a new instance returns the
		// empty initial list.
		return mylinjieNotes;

	}

	/**
	 * This method has no try block, so its exceptions propagate to the catch in getMoreNote's
	 * thread. It follows the same response path as FujinNote.parseShuoshuoInfo.
	 */
	private List<LinjieNote> parseShuoshuoInfo1(SoapObject result) {

		SoapObject linyou = (SoapObject) result
				.getProperty("MoreLinjieQTOResult");
		linyou = (SoapObject) linyou.getProperty(1);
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

				// Unlike FujinNote's parser, this one reads no Juli or state fields and does not
				// turn an empty Content into "".
				linjieNote.setCreatetime(""
						+ linjietuiJian.getProperty("CreateTime"));
				linjieNote.setPlno("" + linjietuiJian.getProperty("PLCounts"));
				linjieNote.setDzno("" + linjietuiJian.getProperty("DZCounts"));

				// Each image is added only when its string form is not anyType{}: Img1 with a URL
				// and Img2 empty gives a list of one.
				if (!("anyType{}".equals("" + linjietuiJian.getProperty("Img1")))) {
					imageurls.add("" + linjietuiJian.getProperty("Img1"));

					System.out.println(linjietuiJian.getProperty("Img1")
							+ " 图片路径1qqq");
				}
				if (!("anyType{}".equals("" + linjietuiJian.getProperty("Img2")))) {
					imageurls.add("" + linjietuiJian.getProperty("Img2"));
					System.out.println(linjietuiJian.getProperty("Img2")
							+ "  图片路径2qqq");
				}

				if (!("anyType{}".equals("" + linjietuiJian.getProperty("Img3")))) {
					imageurls.add("" + linjietuiJian.getProperty("Img3"));

					System.out.println(linjietuiJian.getProperty("Img3")
							+ "  图片路径3qqq");
				}
				if (!("anyType{}".equals("" + linjietuiJian.getProperty("Img4")))) {
					imageurls.add("" + linjietuiJian.getProperty("Img4"));

					System.out.println(linjietuiJian.getProperty("Img4")
							+ "  图片路径4qq");
				}
				if (!("anyType{}".equals("" + linjietuiJian.getProperty("Img5")))) {
					imageurls.add("" + linjietuiJian.getProperty("Img5"));

					System.out.println(linjietuiJian.getProperty("Img5")
							+ "  图片路径5qq");
				}
				if (!("anyType{}".equals("" + linjietuiJian.getProperty("Img6")))) {
					imageurls.add("" + linjietuiJian.getProperty("Img6"));

					System.out.println(linjietuiJian.getProperty("Img6")
							+ "  图片路径6qq");
				}
				linjieNote.setImageurls(imageurls);

				// Appends to the caller's list rather than a new one, so repeated calls keep
				// growing it.
				linjieNotes.add(linjieNote);
			}

		}

		return linjieNotes;
	}
}
