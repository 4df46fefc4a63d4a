/*
 * Holds lookup tables that turn enum constants into small case numbers for switches. Each array is
 * sized to its enum's values().length and indexed by ordinal(). Each listed constant gets a number
 * counting up from 1 within its table, and slots for unlisted constants stay 0. Each assignment is
 * wrapped in its own try that catches NoSuchFieldError. A constant missing from the enum at run
 * time therefore leaves its slot at 0 instead of aborting the class's static initialization. All
 * eight tables are filled once, when the class is first used, and are package-private so switch
 * code in the same package can read them.
 */
package net.ixletro.android.tasker;

final class EnumSwitchMaps
{
	/**
	 * This table is sized in its declaration. The other seven are sized in the static block just
	 * before they are filled.
	 */
	static final int[] networkInfoFieldMap = new int[NetworkInfoField.values().length];
	static final int[] displayInfoFieldMap;
	static final int[] taskerInfoFieldMap;
	static final int[] contactInfoFieldMap;
	static final int[] deviceIdFieldMap;
	static final int[] variableInfoFieldMap;
	static final int[] appInfoFieldMap;
	static final int[] fileInfoFieldMap;

	static
	{
		try
		{
			// Each entry is isolated in its own try, so one failed lookup skips only that slot and
			// the following entries are still filled.
			networkInfoFieldMap[NetworkInfoField.MobileDataEnabled.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			networkInfoFieldMap[NetworkInfoField.ConnectionType.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			networkInfoFieldMap[NetworkInfoField.WifiHidden.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			networkInfoFieldMap[NetworkInfoField.WifiSSID.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			networkInfoFieldMap[NetworkInfoField.WifiMAC.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			networkInfoFieldMap[NetworkInfoField.WifiRSSI.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}

		// A fresh numbering starts at 1 for each table. These numbers are independent of the
		// numbers in networkInfoFieldMap.
		displayInfoFieldMap = new int[DisplayInfoField.values().length];
		try
		{
			displayInfoFieldMap[DisplayInfoField.Orientation.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			displayInfoFieldMap[DisplayInfoField.AutoRotate.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			displayInfoFieldMap[DisplayInfoField.Resolution.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			displayInfoFieldMap[DisplayInfoField.DPI.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}

		taskerInfoFieldMap = new int[TaskerInfoField.values().length];
		try
		{
			taskerInfoFieldMap[TaskerInfoField.ActionAvailable.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			taskerInfoFieldMap[TaskerInfoField.EventAvailable.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			taskerInfoFieldMap[TaskerInfoField.StateAvailable.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			taskerInfoFieldMap[TaskerInfoField.TimerRemaining.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			taskerInfoFieldMap[TaskerInfoField.Tasks.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			taskerInfoFieldMap[TaskerInfoField.Profiles.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			taskerInfoFieldMap[TaskerInfoField.Scenes.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			taskerInfoFieldMap[TaskerInfoField.GlobalVars.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			taskerInfoFieldMap[TaskerInfoField.LocalVars.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex)
		{
		}

		contactInfoFieldMap = new int[ContactInfoField.values().length];
		try
		{
			contactInfoFieldMap[ContactInfoField.ContactEmail.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			contactInfoFieldMap[ContactInfoField.ContactName.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			contactInfoFieldMap[ContactInfoField.ContactNickname.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			contactInfoFieldMap[ContactInfoField.ContactAddressHome.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			contactInfoFieldMap[ContactInfoField.ContactAddressWork.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			contactInfoFieldMap[ContactInfoField.ContactOrg.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			contactInfoFieldMap[ContactInfoField.ContactBirthday.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			contactInfoFieldMap[ContactInfoField.ContactPhotoURI.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			contactInfoFieldMap[ContactInfoField.ContactPhotoThumbURI.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex)
		{
		}

		deviceIdFieldMap = new int[DeviceIdField.values().length];
		try
		{
			deviceIdFieldMap[DeviceIdField.AndroidID.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			deviceIdFieldMap[DeviceIdField.UserID.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}

		// Only Length is mapped, so every other ordinal in this table reads 0.
		variableInfoFieldMap = new int[VariableInfoField.values().length];
		try
		{
			variableInfoFieldMap[VariableInfoField.Length.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}

		appInfoFieldMap = new int[AppInfoField.values().length];
		try
		{
			appInfoFieldMap[AppInfoField.PackageName.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.PackageVersion.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.PackageVersionLabel.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.CalCal.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.CalTitle.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.CalDescr.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.CalLocation.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.CalStart.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.CalEnd.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.CalAllDay.ordinal()] = 10;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			appInfoFieldMap[AppInfoField.CalAvail.ordinal()] = 11;
		}
		catch (NoSuchFieldError ex)
		{
		}

		// The last table, FileInfoField, runs 1 through 5 in the order Type, Size, Modified,
		// ParentDir, Name.
		fileInfoFieldMap = new int[FileInfoField.values().length];
		try
		{
			fileInfoFieldMap[FileInfoField.Type.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			fileInfoFieldMap[FileInfoField.Size.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			fileInfoFieldMap[FileInfoField.Modified.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			fileInfoFieldMap[FileInfoField.ParentDir.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			fileInfoFieldMap[FileInfoField.Name.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
	}
}
