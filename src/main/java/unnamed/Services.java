package unnamed;

/**
 * The services the game registers when it starts; null while no game runs.
 */
public final class Services {
	public static ExternalService externalService;
	public static ActivityResultService activityResultService;
}
