package app.model;

/**
 * The reply of AuthApi.getVersion. Nothing reads it, so no field is bound.
 */
public class VersionInfo {
}
