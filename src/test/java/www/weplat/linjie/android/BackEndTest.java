package www.weplat.linjie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import www.weplat.linjie.android.util.WebService;

/** The back-end replacement answers the app's own WebService calls, built as its screens build them. */
@RunWith(RobolectricTestRunner.class)
public class BackEndTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
	}

	private static String leaf(String method, Object... kv) {
		return TestSupport.call(method, kv).getProperty(method + "Result").toString();
	}

	/** The rows of a DataSet answer, read as the screens read them (diffgram, then NewDataSet). */
	private static List<SoapObject> rows(SoapObject answer, String method) {
		SoapObject diffgram = (SoapObject) ((SoapObject) answer.getProperty(method + "Result")).getProperty(1);
		List<SoapObject> rows = new ArrayList<SoapObject>();
		if (!"anyType{}".equals(diffgram.toString())) {
			SoapObject table = (SoapObject) diffgram.getProperty(0);
			for (int i = 0; i < table.getPropertyCount(); i++) {
				rows.add((SoapObject) table.getProperty(i));
			}
		}
		return rows;
	}

	private static List<SoapObject> rows(String method, Object... kv) {
		return rows(TestSupport.call(method, kv), method);
	}

	@Test
	public void registerThenLogIn() {
		String answer = leaf("AddUser", "Name", "小红", "Password", "abc123", "Sex", "女", "Birthday", "1992-3-5",
				"Constellation", "双鱼座", "PhoneType", "Android");
		String no = answer.split("：")[1];
		assertEquals("登录成功", leaf("LoginInfo", "LinjieID", no, "LoginPwd", "abc123"));
		SoapObject user = (SoapObject) TestSupport.call("UsersInfo", "LinjieNo", no).getProperty("UsersInfoResult");
		assertEquals("小红", user.getProperty("Name").toString());
		assertEquals("1992-03-05", user.getProperty("Birthday").toString().split("T")[0]);
	}

	@Test
	public void praiseIsCountedOnce() {
		String author = TestSupport.register("甲", "123456", "男");
		String fan = TestSupport.register("乙", "123456", "女");
		String note = leaf("AddLinjieQ", "linjieNo", author, "contert", "今天天气好", "name", "甲");
		assertEquals("点赞成功", leaf("AddLinJieQPraise", "LinJieQID", note, "PraiseID", fan));
		assertNotEquals("点赞成功", leaf("AddLinJieQPraise", "LinJieQID", note, "PraiseID", fan));
		List<SoapObject> praises = rows("GetLinJieQPraise", "LinJieQID", note);
		assertEquals(1, praises.size());
		assertEquals("乙", praises.get(0).getProperty("PraiseName").toString());
		SoapObject row = rows("MoreLinjieQfour", "UserID", fan, "LinjieNum", 10, "LinjieQType", 1, "Sex", "",
				"BottomLinjieQ", "100000000").get(0);
		assertEquals("1", row.getProperty("DZCounts").toString());
		assertEquals("1", row.getProperty("DID").toString());
	}

	@Test
	public void followShowsInFansList() {
		String star = TestSupport.register("明星", "123456", "女");
		String fan = TestSupport.register("粉丝", "123456", "男");
		assertEquals("关注成功", leaf("AddFan", "UserID", star, "LinjieID", fan));
		List<SoapObject> fans = rows("selectFans", "linjieNo", star);
		assertEquals(1, fans.size());
		assertEquals(fan, fans.get(0).getProperty("LiejieNo").toString());
		assertEquals("粉丝", fans.get(0).getProperty("Nickname").toString());
		assertEquals("1", leaf("JudgeFriends", "userID", star, "linjieNo", fan));
	}

	@Test
	public void groupJoinShowsInMembersList() {
		String manager = TestSupport.register("群主", "123456", "男");
		String member = TestSupport.register("群员", "123456", "女");
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("name", "K歌群");
		group.put("ManagerID", manager);
		group.put("Description", "唱歌");
		group.put("GroupType", "7");
		group.put("Longitude", "108.94");
		group.put("Dimension", "34.26");
		group.put("GroupYZ", 0);
		group.put("GroupGK", 0);
		group.put("Picture", "");
		group.put("LocationName", "西安");
		String id = WebService.callWebServiceForGroup("AddGroupsTwo", group, "http://tempuri.org/AddGroupsTwo")
				.getProperty("AddGroupsTwoResult").toString();
		assertEquals("false", leaf("SelectWhetherInGroup", "GroupsId", id, "UserId", member));
		assertEquals("添加成功", leaf("GroupAddMembers", "UserID", member, "GroupID", id));
		List<String> members = new ArrayList<String>();
		for (SoapObject row : rows("selectGroupMembers", "GroupID", id)) {
			members.add(row.getProperty("LinJieNo").toString());
		}
		assertEquals(List.of(manager, member), members);
		assertEquals("true", leaf("SelectWhetherInGroup", "GroupsId", id, "UserId", member));
		SoapObject info = (SoapObject) TestSupport.call("GroupsInfo", "GroupsId", id).getProperty("GroupsInfoResult");
		assertEquals(2, Integer.parseInt(info.getProperty("MemberCount").toString()));
	}

	@Test
	public void errorAnswers() {
		String no = TestSupport.register("小明", "123456", "男");
		String wrong = leaf("LoginInfo", "LinjieID", no, "LoginPwd", "654321");
		assertNotEquals("登录成功", wrong);
		assertFalse(wrong.matches("[0-9]*"));
		String unknown = leaf("LoginInfo", "LinjieID", "99999", "LoginPwd", "123456");
		assertNotEquals("登录成功", unknown);
		assertFalse(unknown.matches("[0-9]*"));
		assertEquals("邻街帐号不存在", leaf("AddFrenInfo", "LinjieID", "99999"));
		assertEquals("0", leaf("selectGroupsByGroupID", "GroupID", "99999"));
		assertTrue(rows("selectFans", "linjieNo", no).isEmpty());
		assertTrue(rows("selectFriend", "linjieNo", no).isEmpty());
		assertTrue(rows("GetListByLinjieNo", "LinjieNo", no).isEmpty());
		assertTrue(rows(WebService.callWebActivity("ActivityListInfoByGroupID", new HashMap<String, Object>(Map.of(
				"GroupID", 96, "num", 10, "BottomID", 10000000)), "http://Activity.org/ActivityListInfoByGroupID"),
				"ActivityListInfoByGroupID").isEmpty());
	}
}
