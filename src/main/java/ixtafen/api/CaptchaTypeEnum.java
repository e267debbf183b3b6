/*
 * Captcha purposes with flag characters '1' to '3'; Auth2.getCaptchaId sends the name, not the
 * flag.
 */
package ixtafen.api;

public enum CaptchaTypeEnum {
	VerifyUser('1'),
	ChangePwd('2'),
	ResetPwd('3');

	private char		flag;

	private CaptchaTypeEnum (char flag){
		this.flag = flag;
	}

	public char getFlag(){
		return flag;
	}
}
