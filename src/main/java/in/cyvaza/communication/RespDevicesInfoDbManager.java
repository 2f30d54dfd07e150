/*
 * A response type with no fields of its own beyond ComRespBase.
 */
package in.cyvaza.communication;

public class RespDevicesInfoDbManager extends ComRespBase
{
}
