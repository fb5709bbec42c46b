// Stand-in for the UC game SDK's payment request (see cn.uc.gamesdk.UCGameSDK).
package cn.uc.gamesdk.info;

public class PaymentInfo {
	private String mCustomInfo = "";
	private String mRoleId = "";
	private String mRoleName = "";
	private String mGrade = "";
	private int mAmount = 0;

	public void setCustomInfo(String customInfo) {
		mCustomInfo = customInfo;
	}

	public void setRoleId(String roleId) {
		mRoleId = roleId;
	}

	public void setRoleName(String roleName) {
		mRoleName = roleName;
	}

	public void setGrade(String grade) {
		mGrade = grade;
	}

	public void setAmount(int amount) {
		mAmount = amount;
	}

	@Override
	public String toString() {
		return "roleId=" + mRoleId + ",roleName=" + mRoleName + ",grade=" + mGrade + ",amount=" + mAmount
				+ ",customInfo=" + mCustomInfo;
	}
}
