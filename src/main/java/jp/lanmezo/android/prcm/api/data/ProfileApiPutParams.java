/*
 * Collects the optional parts of a profile update: two image files, a nickname, a description and
 * two published flags. Null objects and -1 ints mean a value was not set. The boolean setters
 * store true as 1 and false as 0, so each flag is -1, 0 or 1.
 */
package jp.lanmezo.android.prcm.api.data;

import java.io.File;

public class ProfileApiPutParams {
	File profileImageFile = null;
	boolean profileImageFileDeleteOnFinal = false;
	File bgImageFile = null;
	boolean bgImageFileDeleteOnFinal = false;
	String nickname = null;
	int demograPublishedFlag = -1;
	int twitterPublishedFlag = -1;
	String description = null;

	/**
	 * This method and profileImageFileDeleteOnFinal only set their flag to true, and no method in
	 * this class sets it back.
	 */
	public void bgImageFileDeleteOnFinal() { bgImageFileDeleteOnFinal = true; }
	public File getBgImageFile() { return bgImageFile; }
	public int getDemograPublishedFlag() { return demograPublishedFlag; }
	public String getDescription() { return description; }
	public String getNickname() { return nickname; }
	public File getProfileImageFile() { return profileImageFile; }
	public int getTwitterPublishedFlag() { return twitterPublishedFlag; }
	public void profileImageFileDeleteOnFinal() { profileImageFileDeleteOnFinal = true; }
	public void setBgImageFile(final File bgImageFile) { this.bgImageFile = bgImageFile; }
	public void setDemograPublishedFlag(final boolean demograPublishedFlag) { this.demograPublishedFlag = demograPublishedFlag ? 1 : 0; }
	public void setDescription(final String description) { this.description = description; }
	public void setNickname(final String nickname) { this.nickname = nickname; }
	public void setProfileImageFile(final File profileImageFile) { this.profileImageFile = profileImageFile; }
	public void setTwitterPublishedFlag(final boolean twitterPublishedFlag) { this.twitterPublishedFlag = twitterPublishedFlag ? 1 : 0; }
}
