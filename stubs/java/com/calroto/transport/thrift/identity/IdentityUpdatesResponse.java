// Stand-in for the messaging SDK's identity-updates response (only named by SyncCallback).
package com.calroto.transport.thrift.identity;

public class IdentityUpdatesResponse {
}
