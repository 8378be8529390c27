package app.permission.adapter;

/**
 * ROMs that prompt the user themselves before an app shows notifications (SdkUtil
 * isNotificationPromptRom): the stock checks and settings screens apply.
 */
public class NotificationPromptAdapter extends PermissionAdapter {
}
