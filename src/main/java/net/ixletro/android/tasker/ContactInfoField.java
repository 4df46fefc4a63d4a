package net.ixletro.android.tasker;

/**
 * Contact info fields (constants only: the switch maps name them).
 */
public enum ContactInfoField {
    ContactEmail, ContactName, ContactNickname, ContactAddressHome, ContactAddressWork, ContactOrg, ContactBirthday, ContactPhotoURI, ContactPhotoThumbURI
}
