/*
 * Holds the attached platform channel; volatile makes attach and detach visible at once to other
 * threads.
 */
package bridge;

import channels.PlatformChannel;

/**
 * Holds the platform channel while one is attached; null when detached.
 */
public final class ChannelHost {
  public volatile PlatformChannel channel;
}
