/*
 * Holds one person's full profile as twenty-six strings, covering ids, contact details, personal
 * details, counts and registration time. It is Serializable, so a whole profile can be passed
 * between Android components, for example as an Intent extra. Every field is a String, which
 * serialization handles directly. There is no logic: each field has a plain getter and setter, and
 * any field reads null until set.
 */
package www.weplat.linjie.android.entity;

import java.io.Serializable;

/**
 * 个人资料
 */
public class NearByPeopleProfile implements Serializable {
	/**
	 * A fixed version id lets profiles serialized before a compatible change, such as an added
	 * field, still deserialize; changing the value makes previously serialized profiles
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String userid;
	private String linjieID;
	private String name;
	private String avatar;
	private String sex;
	/**
	 * Age, birthday and constellation are stored independently, and nothing here derives one from
	 * another. Setting a new birthday leaves age and constellation unchanged. TextUtils.getAge and
	 * TextUtils.getconstellation can compute the other two from a birth date.
	 */
	private String age;
	private String birthday;
	private String phone;
	private String email;
	private String signature;
	private String lookingFor;
	private String constellation;
	private String state;
	private String height;
	private String company;
	private String career;
	private String school;
	private String education;
	private String interest;
	private String place;
	private String description;
	private String skill;
	private String registerTime;
	/**
	 * The counts are text, so an unset count reads null, not 0; parse them with a fallback before
	 * doing arithmetic.
	 */
	private String fansNum;
	private String guanzhuNum;
	private String suiBi;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLinjieID() {
		return linjieID;
	}

	public void setLinjieID(String linjieID) {
		this.linjieID = linjieID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getLookingFor() {
		return lookingFor;
	}

	public void setLookingFor(String lookingFor) {
		this.lookingFor = lookingFor;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getGuanzhuNum() {
		return guanzhuNum;
	}

	public void setGuanzhuNum(String guanzhuNum) {
		this.guanzhuNum = guanzhuNum;
	}

	public String getSuiBi() {
		return suiBi;
	}

	public void setSuiBi(String suiBi) {
		this.suiBi = suiBi;
	}

}
