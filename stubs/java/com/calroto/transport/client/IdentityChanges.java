// Stand-in for the messaging SDK's identity changes of a sync response (only named by SyncCallback).
package com.calroto.transport.client;

public class IdentityChanges {
}
