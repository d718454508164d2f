package book;

public enum ResultCode {
    Success,
    Error
}
