package app.permission.adapter;

/**
 * Stock-like ROMs use the base behaviour.
 */
public class StockPermissionAdapter extends PermissionAdapter {

}
