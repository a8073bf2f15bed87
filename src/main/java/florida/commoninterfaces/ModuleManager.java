/*
 * A module manager is a CommunicationObjectReceiver with nothing added.
 */
package florida.commoninterfaces;

public interface ModuleManager extends CommunicationObjectReceiver {
}
